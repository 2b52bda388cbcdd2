// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.params;

/**
 * Key of a motion's parameter set: a list of motion overlays.
 */
public final class BatchMotionOverlayParameter {
    private BatchMotionOverlayParameter() {
    }
}
