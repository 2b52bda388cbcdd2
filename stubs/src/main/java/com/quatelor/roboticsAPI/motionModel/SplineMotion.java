// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.common.params.ParameterSet;

public class SplineMotion implements IMotion {
    private final ParameterSet _params = new ParameterSet();

    @Override
    public ParameterSet getParams() {
        return _params;
    }
}
