// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

public final class InPort {
    private final Module _module;
    private final String _name;

    InPort(Module module, String name) {
        _module = module;
        _name = name;
    }

    String getName() {
        return _name;
    }

    @Override
    public String toString() {
        return _module.getInstanceName() + "." + _name;
    }
}
