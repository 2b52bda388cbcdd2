// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A program for the controller's real-time part: modules joined by assignments.
 */
public class SPR {
    private final String _name;
    private final SPRRuntime _runtime = new SPRRuntime(this);
    private final List<Module> _modules = new CopyOnWriteArrayList<Module>();
    private final List<Assignment> _assignments = new ArrayList<Assignment>();
    private final List<Assignment> _interSprAssignments = new ArrayList<Assignment>();
    private final GlobalDataServiceModule _globalDataServiceModule = new GlobalDataServiceModule();
    private final ActiveDeviceModule _activeDevice = new ActiveDeviceModule();

    public SPR(String name) {
        _name = name;
    }

    public SPRRuntime getRuntime() {
        return _runtime;
    }

    public GlobalDataServiceModule getGlobalDataServiceModule() {
        return _globalDataServiceModule;
    }

    public ActiveDeviceModule getActiveDevice() {
        return _activeDevice;
    }

    public void addModule(Module module) {
        _modules.add(module);
    }

    public List<Module> getModules() {
        return _modules;
    }

    /**
     * @return the first module of the given type, or null
     */
    public <T> T getModule(Class<T> type) {
        for (Module module : _modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    public boolean hasModule(Class<?> type) {
        return getModule(type) != null;
    }

    public void addAssignment(Assignment assignment) {
        _assignments.add(assignment);
    }

    public void addAssignment(InPort inPort, OutPort outPort) {
        addAssignment(new Assignment(inPort, outPort));
    }

    /**
     * Feeds each in-port of the target from the source's out-port of the same name.
     */
    public void addAssignment(Module target, Module source) {
        for (InPort inPort : target.getInPorts()) {
            OutPort outPort = source.getOutPort(inPort.getName());
            if (outPort != null) {
                addAssignment(inPort, outPort);
            }
        }
    }

    public void removeAssignment(Assignment assignment) {
        _assignments.remove(assignment);
    }

    public List<Assignment> getAssignments() {
        return _assignments;
    }

    /**
     * Feeds an in-port of this SPR from an out-port of another SPR.
     */
    public void addInterSprAssignment(InPort inPort, OutPort outPort) {
        _interSprAssignments.add(new Assignment(inPort, outPort));
    }

    public List<Assignment> getInterSprAssignments() {
        return _interSprAssignments;
    }

    @Override
    public String toString() {
        return _name;
    }
}
