// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A controller module: a name, an instance name, in- and out-ports and parameters.
 */
public class Module {
    private final String _name;
    private String _instanceName;
    private final Map<String, InPort> _inPorts = new LinkedHashMap<String, InPort>();
    private final Map<String, OutPort> _outPorts = new LinkedHashMap<String, OutPort>();
    private final Map<String, Object> _parameters = new LinkedHashMap<String, Object>();

    public Module(String name) {
        _name = name;
        _instanceName = name;
    }

    public String getName() {
        return _name;
    }

    public String getInstanceName() {
        return _instanceName;
    }

    public void setInstanceName(String instanceName) {
        _instanceName = instanceName;
    }

    public InPort addInPort(String name) {
        InPort port = new InPort(this, name);
        _inPorts.put(name, port);
        return port;
    }

    public OutPort addOutPort(String name) {
        OutPort port = new OutPort(this, name);
        _outPorts.put(name, port);
        return port;
    }

    public OutPort getOutPort(String name) {
        return _outPorts.get(name);
    }

    Iterable<InPort> getInPorts() {
        return _inPorts.values();
    }

    public void addParameter(String name, Object value) {
        _parameters.put(name, value);
    }

    /**
     * @return the parameter as name and value, or null if the module has none of that name
     */
    public Map.Entry<String, Object> getParameter(String name) {
        return _parameters.containsKey(name) ? Map.entry(name, _parameters.get(name)) : null;
    }

    @Override
    public String toString() {
        return _instanceName + _parameters;
    }
}
