// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

public final class ApplicationStateModule extends Module {
    private final OutPort _stopMotionRequestOut = addOutPort("stopMotionRequest");

    public ApplicationStateModule() {
        super("ApplicationState");
    }

    public OutPort getStopMotionRequestOut() {
        return _stopMotionRequestOut;
    }
}
