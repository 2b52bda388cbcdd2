// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI;

/**
 * The context of the robot application that runs on the controller.
 */
public final class RoboticsAPIContext {
    private final Class<?> _applicationClass;

    public RoboticsAPIContext(Class<?> applicationClass) {
        _applicationClass = applicationClass;
    }

    public Class<?> getApplicationClass() {
        return _applicationClass;
    }
}
