// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

public interface ICompoundEventListener {
    void onCompoundEvent(SPR spr, Message msg);
}
