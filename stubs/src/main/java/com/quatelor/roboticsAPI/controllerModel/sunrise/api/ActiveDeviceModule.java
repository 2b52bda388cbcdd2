// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * The device that an SPR commands.
 */
public final class ActiveDeviceModule extends Module {
    ActiveDeviceModule() {
        super("ActiveDevice");
    }

    public void setMaintainTimeout(double timeout) {
        addParameter("MaintainTimeout", timeout);
    }
}
