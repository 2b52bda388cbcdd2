// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ApplicationStateModule;

public abstract class AbstractSunriseController {
    private final RoboticsAPIContext _context;
    private final SPR _applicationStateSPR = new SPR("ApplicationStateSPR");

    protected AbstractSunriseController(Class<?> applicationClass) {
        _context = new RoboticsAPIContext(applicationClass);
        _applicationStateSPR.addModule(new ApplicationStateModule());
    }

    public RoboticsAPIContext getContext() {
        return _context;
    }

    /**
     * @return the SPR that puts out the state of the application, such as its stop requests
     */
    public SPR getApplicationStateSPR() {
        return _applicationStateSPR;
    }
}
