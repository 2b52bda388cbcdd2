// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * Feeds an in-port from an out-port.
 */
public final class Assignment {
    private final InPort _inPort;
    private final OutPort _outPort;

    public Assignment(InPort inPort, OutPort outPort) {
        _inPort = inPort;
        _outPort = outPort;
    }

    public InPort getInPort() {
        return _inPort;
    }

    public OutPort getOutPort() {
        return _outPort;
    }

    @Override
    public String toString() {
        return _inPort + " <- " + _outPort;
    }
}
