// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise;

/**
 * What the host knows of a device's motions when it maps the next one.
 */
public final class DeviceMappingSnapshot {
    private final boolean _reset;
    private final boolean _lastMotionSync;
    private final boolean _lastMotionHasOverlay;

    public DeviceMappingSnapshot(boolean reset, boolean lastMotionSync, boolean lastMotionHasOverlay) {
        _reset = reset;
        _lastMotionSync = lastMotionSync;
        _lastMotionHasOverlay = lastMotionHasOverlay;
    }

    public boolean isReset() {
        return _reset;
    }

    public boolean wasLastMotionSync() {
        return _lastMotionSync;
    }

    public boolean hasLastMotionAnOverlay() {
        return _lastMotionHasOverlay;
    }
}
