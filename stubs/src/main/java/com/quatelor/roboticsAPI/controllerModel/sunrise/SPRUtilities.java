// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Assignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

public final class SPRUtilities {
    private SPRUtilities() {
    }

    /**
     * @return the assignment that feeds the in-port, or null
     */
    public static Assignment findAssignment(SPR spr, InPort inPort) {
        for (Assignment assignment : spr.getAssignments()) {
            if (assignment.getInPort() == inPort) {
                return assignment;
            }
        }
        return null;
    }
}
