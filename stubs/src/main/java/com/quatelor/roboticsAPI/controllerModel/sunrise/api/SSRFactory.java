// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

public final class SSRFactory {
    private SSRFactory() {
    }

    public static SSR createCompoundRequest(int runtimeId, String instanceName, String command) {
        return new SSR(runtimeId, instanceName, command);
    }
}
