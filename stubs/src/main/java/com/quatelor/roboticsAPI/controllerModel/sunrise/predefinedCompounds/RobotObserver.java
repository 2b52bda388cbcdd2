// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

/**
 * Puts out the measured and commanded values of a robot.
 */
public final class RobotObserver extends Module {
    private final OutPort _commandedJoint = addOutPort("axisQCmdT1m");
    private final OutPort _measuredJoint = addOutPort("axisQMsr");
    private final OutPort _axisTauCmdT1m = addOutPort("axisTauCmdT1m");
    private final OutPort _extMeasuredJointTorque = addOutPort("axisTauExtMsr");
    private final OutPort _measuredJointTorque = addOutPort("axisTauMsr");
    private final OutPort _axisCtrlMode = addOutPort("axisCtrlModeT1m");
    private final OutPort _measuredForce = addOutPort("extForceMsr");

    public RobotObserver(String name, String deviceName, SPR spr) {
        super(name);
        addOutPort("axisDriveStateMsr");
        addOutPort("osTimeStamp");
        addParameter("DeviceName", deviceName);
    }

    public OutPort getCommandedJointOutport() {
        return _commandedJoint;
    }

    public OutPort getMeasuredJointOutport() {
        return _measuredJoint;
    }

    public OutPort getAxisTauCmdT1m() {
        return _axisTauCmdT1m;
    }

    public OutPort getExtMeasuredJointTorqueOutport() {
        return _extMeasuredJointTorque;
    }

    public OutPort getMeasuredJointTorqueOutport() {
        return _measuredJointTorque;
    }

    public OutPort getAxisCtrlMode() {
        return _axisCtrlMode;
    }

    public OutPort getMeasuredForceOutport() {
        return _measuredForce;
    }
}
