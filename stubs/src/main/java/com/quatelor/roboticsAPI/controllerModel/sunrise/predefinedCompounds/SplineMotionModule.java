// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;

/**
 * Interpolates a spline motion; its out-ports are "axisQCmd" and "ipoStopped".
 */
public final class SplineMotionModule extends Module {
    public SplineMotionModule() {
        super("SplineMotion");
        addOutPort("axisQCmd");
        addOutPort("ipoStopped");
    }
}
