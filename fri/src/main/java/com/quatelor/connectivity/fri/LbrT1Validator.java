/*
 * Wraps the controller module named "LBRcartVelValidator" and creates its five named inports in
 * the constructor. FRIMotionOverlayMapper wires its operation-mode and axisQCmd ports.
 */
package com.quatelor.connectivity.fri;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;

/**
 * Module wrapper for the "LBRcartVelValidator" controller module.
 */
final class LbrT1Validator extends Module {

    private InPort _jacobian;

    private InPort _axisQCmd;

    private InPort _axisQMsr;

    private InPort _operationMode;

    private InPort _overrideCmd;

    LbrT1Validator() {
        super("LBRcartVelValidator");
        this._jacobian = addInPort("jacobian");
        this._axisQCmd = addInPort("axisQCmd");
        this._axisQMsr = addInPort("axisQMsr");
        this._operationMode = addInPort("OperationMode");
        this._overrideCmd = addInPort("OverrideCmd");
    }

    public InPort getJacobian() {
        return this._jacobian;
    }

    public InPort getAxisQCmd() {
        return this._axisQCmd;
    }

    public InPort getAxisQMsr() {
        return this._axisQMsr;
    }

    public InPort getOperationMode() {
        return this._operationMode;
    }

    public InPort getOverrideCmd() {
        return this._overrideCmd;
    }

    /**
     * Replaces only the reference that getOverrideCmd returns; the port created in the constructor
     * is left untouched.
     */
    public void setOverrideCmd(InPort overrideCmd) {
        this._overrideCmd = overrideCmd;
    }

}
