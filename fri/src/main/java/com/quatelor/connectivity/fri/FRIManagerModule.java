/*
 * Registers eleven input ports for a module named "FRIManager" and hands them out through getters.
 * The ports carry measured and commanded joint positions and torques, external torques and force,
 * drive state, safety stop state, operation mode, control mode and a time stamp. The class holds
 * no logic and no output ports.
 */
package com.quatelor.connectivity.fri;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;

/**
 * Module providing the input ports of the FRI manager.
 * 
 */
class FRIManagerModule extends Module {

    /**
     * Each port field is assigned exactly once, in the constructor, and is then only read by its
     * getter.
     */
    private InPort _axisQCmdT1m;
    private InPort _axisTauMsr;
    private InPort _axisQMsr;
    private InPort _axisTauCmdT1m;
    private InPort _axisDriveStateMsr;
    private InPort _safetyStopState;
    private InPort _timeStamp;
    private InPort _operationMode;
    private InPort _axisTauExtMsr;
    private InPort _axisCtrlMode;
    private InPort _externalForceMsr;

    public FRIManagerModule() {
        super("FRIManager");
        _axisQCmdT1m = this.addInPort("axisQCmdT1m");
        _axisTauMsr = this.addInPort("axisTauMsr");
        _axisQMsr = this.addInPort("axisQMsr");
        _axisTauCmdT1m = addInPort("axisTauCmdT1m");
        _axisDriveStateMsr = this.addInPort("axisDriveStateMsr");
        _safetyStopState = this.addInPort("safetyStopState");
        // The getters do not always repeat the port string: getTimeStamp returns "osTimeStamp",
        // getExtMsrJointTorque returns "axisTauExtMsr" and getExternalForceMsr returns
        // "extForceMsr". Changing one of these strings changes the registered name without
        // changing the getter.
        _timeStamp = this.addInPort("osTimeStamp");
        _operationMode = this.addInPort("operationMode");
        _axisTauExtMsr = this.addInPort("axisTauExtMsr");
        // The port name carries the T1m suffix, and the getter is getControlMode.
        _axisCtrlMode = this.addInPort("axisCtrlModeT1m");
        _externalForceMsr = this.addInPort("extForceMsr");
    }

    public InPort getAxisQMsr() {
        return _axisQMsr;
    }

    public InPort getAxisTauMsr() {
        return _axisTauMsr;
    }

    public InPort getAxisQCmdT1m() {
        return _axisQCmdT1m;
    }

    public InPort getAxisTauCmdT1m() {
        return _axisTauCmdT1m;
    }

    public InPort getAxisDriveStateMsr() {
        return _axisDriveStateMsr;
    }

    public InPort getSafetyStopState() {
        return _safetyStopState;
    }

    public InPort getTimeStamp() {
        return _timeStamp;
    }

    public InPort getOperationMode() {
        return _operationMode;
    }

    public InPort getExtMsrJointTorque() {
        return _axisTauExtMsr;
    }

    public InPort getControlMode() {
        return _axisCtrlMode;
    }

    public InPort getExternalForceMsr() {
        return _externalForceMsr;
    }

}
