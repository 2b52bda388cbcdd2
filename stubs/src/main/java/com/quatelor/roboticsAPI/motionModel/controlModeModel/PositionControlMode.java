// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.motionModel.controlModeModel;

public class PositionControlMode implements IMotionControlMode {
}
