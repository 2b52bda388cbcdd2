// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;

public final class AxisValidatorModule extends Module {
    private final InPort _newValuesInPort = addInPort("newValues");

    public AxisValidatorModule() {
        super("AxisValidator");
    }

    public InPort getNewValuesInPort() {
        return _newValuesInPort;
    }
}
