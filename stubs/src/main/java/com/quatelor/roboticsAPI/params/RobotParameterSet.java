// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.params;

public final class RobotParameterSet {
    /**
     * Key of the control mode in a motion's parameter set.
     */
    public static final String CONTROL_MODE_PARAM = "ControlMode";

    private RobotParameterSet() {
    }
}
