// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

public interface ISPRStateListener {
    void onSPRStateChanged(SPR spr, SPRState newState);
}
