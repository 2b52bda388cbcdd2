// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * A synchronous request to a module instance of an SPR runtime.
 */
public final class SSR {
    private final int _runtimeId;
    private final String _instanceName;
    private final String _command;

    SSR(int runtimeId, String instanceName, String command) {
        _runtimeId = runtimeId;
        _instanceName = instanceName;
        _command = command;
    }

    public int getRuntimeId() {
        return _runtimeId;
    }

    public String getInstanceName() {
        return _instanceName;
    }

    public String getCommand() {
        return _command;
    }
}
