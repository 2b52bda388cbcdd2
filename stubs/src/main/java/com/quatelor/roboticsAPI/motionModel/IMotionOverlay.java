// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.motionModel;

/**
 * Marker for what is laid over a motion.
 */
public interface IMotionOverlay {
}
