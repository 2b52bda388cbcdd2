// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.common.params.ParameterSet;

public interface IMotion {
    ParameterSet getParams();
}
