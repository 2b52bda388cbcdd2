// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.common.params.ParameterSet;
import com.quatelor.roboticsAPI.controllerModel.sunrise.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.deviceModel.Device;

/**
 * What the host hands a mapper for one object to map.
 */
public final class SunriseMappingToken {
    private final Object _container;
    private final Object _objectToMap;
    private final SPR _currentSPR;
    private final Device _currentDevice;
    private final DeviceMappingSnapshot _deviceMappingSnapshot;
    private final ParameterSet _defaultParameters;

    public SunriseMappingToken(Object container, Object objectToMap, SPR currentSPR, Device currentDevice,
            DeviceMappingSnapshot deviceMappingSnapshot, ParameterSet defaultParameters) {
        _container = container;
        _objectToMap = objectToMap;
        _currentSPR = currentSPR;
        _currentDevice = currentDevice;
        _deviceMappingSnapshot = deviceMappingSnapshot;
        _defaultParameters = defaultParameters;
    }

    public Object getContainer() {
        return _container;
    }

    public Object getObjectToMap() {
        return _objectToMap;
    }

    public SPR getCurrentSPR() {
        return _currentSPR;
    }

    public Device getCurrentDevice() {
        return _currentDevice;
    }

    public DeviceMappingSnapshot getDeviceMappingSnapshot() {
        return _deviceMappingSnapshot;
    }

    /**
     * @return the default parameters, overridden by the given ones
     */
    public ParameterSet getCombinedParameters(ParameterSet parameters) {
        return new ParameterSet(_defaultParameters, parameters);
    }
}
