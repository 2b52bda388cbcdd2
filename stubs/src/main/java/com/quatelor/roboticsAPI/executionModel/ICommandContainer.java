// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.executionModel;

/**
 * A command that runs on the controller until it is cancelled.
 */
public interface ICommandContainer {
    void cancel();
}
