// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import java.util.Collection;

/**
 * Base of the mappers that the host's motion framework calls for a motion overlay of one of
 * their mapping types.
 */
public abstract class AbstractMotionOverlayMapper {
    private int _instances;

    public abstract Collection<Class<?>> getMappingTypes();

    protected abstract void mapMotionOverlay(SunriseMappingToken info, int instance);

    /**
     * The call the host makes; each mapping gets the next instance number of this mapper.
     */
    public void map(SunriseMappingToken info) {
        mapMotionOverlay(info, _instances++);
    }
}
