// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * The controller's global data, which every SPR can read.
 */
public final class GlobalDataServiceModule extends Module {
    private final OutPort _safetyStopRequest = addOutPort("safetyStopRequest");
    private final OutPort _operationMode = addOutPort("operationMode");

    GlobalDataServiceModule() {
        super("GlobalDataService");
    }

    public OutPort getSafetyStopRequest() {
        return _safetyStopRequest;
    }

    public OutPort getOperationMode() {
        return _operationMode;
    }
}
