// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.Arrays;

/**
 * A copy of a double array, as sent to the controller.
 */
public final class SerializableDoubleArray {
    private final double[] _values;

    public SerializableDoubleArray(double[] values) {
        _values = values.clone();
    }

    @Override
    public String toString() {
        return Arrays.toString(_values);
    }
}
