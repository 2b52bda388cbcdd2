// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.ArrayList;
import java.util.List;

/**
 * A message from the controller: ordered parameters, readable by name or by index.
 */
public final class Message {
    private final List<String> _names = new ArrayList<String>();
    private final List<Object> _values = new ArrayList<Object>();

    public Message add(String name, Object value) {
        _names.add(name);
        _values.add(value);
        return this;
    }

    public int getParamInt(String name) {
        return ((Number) get(name)).intValue();
    }

    public double getParamDouble(String name) {
        return ((Number) get(name)).doubleValue();
    }

    public int[] getParamIntArray(String name) {
        return (int[]) get(name);
    }

    public String getParamString(int index) {
        return String.valueOf(_values.get(index));
    }

    private Object get(String name) {
        int index = _names.indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("Message has no parameter " + name);
        }
        return _values.get(index);
    }
}
