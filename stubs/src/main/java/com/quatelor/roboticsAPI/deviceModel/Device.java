// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.controllerModel.sunrise.AbstractSunriseController;

/**
 * A robot of a controller; two devices are equal only if they are the same object.
 */
public class Device {
    private final String _name;
    private final AbstractSunriseController _controller;

    public Device(String name, AbstractSunriseController controller) {
        _name = name;
        _controller = controller;
    }

    public String getName() {
        return _name;
    }

    public AbstractSunriseController getController() {
        return _controller;
    }

    public RoboticsAPIContext getContext() {
        return _controller.getContext();
    }
}
