// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * The states of an SPR in the order they are passed.
 */
public enum SPRState {
    Loaded, Active, CommandFinished;

    public boolean isEqualOrAfter(SPRState other) {
        return compareTo(other) >= 0;
    }
}
