// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;

public final class StopEvaluatorModule extends Module {
    private final InPort _ipoStoppedIn = addInPort("ipoStopped");

    public StopEvaluatorModule() {
        super("StopEvaluator");
    }

    public InPort getIpoStoppedIn() {
        return _ipoStoppedIn;
    }
}
