// Stand-in for the company's common library, which is not available here.
package com.quatelor.common.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Values by key; a key is a parameter class or a parameter name.
 */
public class ParameterSet {
    private final Map<Object, Object> _values = new HashMap<Object, Object>();

    /**
     * @param layers sets whose values are copied in order, so a later one wins
     */
    public ParameterSet(ParameterSet... layers) {
        for (ParameterSet layer : layers) {
            _values.putAll(layer._values);
        }
    }

    public ParameterSet setValue(Object key, Object value) {
        _values.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T optionalValue(Object key, T defaultValue) {
        return _values.containsKey(key) ? (T) _values.get(key) : defaultValue;
    }
}
