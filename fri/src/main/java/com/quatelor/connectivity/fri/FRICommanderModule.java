/*
 * Registers the ports of a module named "FRICommander": joint position commands, stop requests, an
 * interpolator-stopped signal passed in and out, wrench feed-forward and joint torque commands.
 * The getters hand these ports out so that other code can connect them. As a compound event
 * listener, the module handles one event, UNNECESSARY_COMMANDDATA, by logging a warning that names
 * the active client command mode and the kinds of command data that the client sent beyond what
 * that mode uses.
 */
package com.quatelor.connectivity.fri;

import com.quatelor.common.CommonUtil;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ICompoundEventListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.deviceModel.Device;

import java.util.logging.Level;
import java.util.logging.Logger;

final class FRICommanderModule extends Module implements ICompoundEventListener {
    private OutPort _axisQCmdOutPort;
    private InPort _axisQCmdInPort;
    private InPort _stopMotionRequest;
    private InPort _ipoStoppedIn;
    private OutPort _ipoStoppedOut;
    private OutPort _wrenchOutPort;
    private OutPort _torqueOutPort;

    private final Logger _logger;

    /**
     * The device must be non-null and have a context, because the logger is taken from the
     * application class of that context.
     */
    FRICommanderModule(Device device) {
        super("FRICommander");

        _axisQCmdOutPort = this.addOutPort("axisQCmd");
        _axisQCmdInPort = this.addInPort("axisQCmdIPO");
        _stopMotionRequest = this.addInPort("stopMotionRequest");
        _ipoStoppedIn = this.addInPort("ipoStoppedIn");
        _ipoStoppedOut = this.addOutPort("ipoStoppedOut");
        _wrenchOutPort = this.addOutPort("wrenchFeedForw");
        _torqueOutPort = this.addOutPort("axisTauCtrlCmd");

        _logger = CommonUtil.getConsoleLogger(device.getContext().getApplicationClass());
    }

    public InPort getAxisQCmdInPort() {
        return _axisQCmdInPort;
    }

    public InPort getStopMotionRequestInPort() {
        return _stopMotionRequest;
    }

    public InPort getOverlayedMotionStoppedInPort() {
        return _ipoStoppedIn;
    }

    public OutPort getIpoStoppedOutPort() {
        return _ipoStoppedOut;
    }

    public OutPort getAxisQCmdOutPort() {
        return _axisQCmdOutPort;
    }

    public OutPort getWrenchOutPort() {
        return _wrenchOutPort;
    }

    public OutPort getAxisTauCtrlCmd() {
        return _torqueOutPort;
    }

    @Override
    public void onCompoundEvent(SPR spr, Message msg) {
        // Parameter 1 carries the event name, and any other event is ignored without output.
        String event = msg.getParamString(1);
        if ("UNNECESSARY_COMMANDDATA".equals(event)) {
            // The mode id is decoded with ClientCommandMode.intToVal, so an unknown id is printed
            // as NO_COMMAND_MODE.
            int clientCommandMode = msg.getParamInt("UsedClientCmdMode");
            int[] unnecessaryData = msg.getParamIntArray("UnnecessaryData");
            _logger.log(Level.WARNING, "FRIClient send unnescessary command data \""
                    + getUnnecessaryData(unnecessaryData) + "\" for client command mode \""
                    + ClientCommandMode.intToVal(clientCommandMode) + "\"");
        }
    }

    /**
     * Treats the array as flags indexed by mode id, where a 1 at index i adds the mode with id i.
     * For example, {0, 1, 0, 1} yields "POSITION TORQUE " with a trailing space. Indices above 3
     * fall back to NO_COMMAND_MODE, and an empty array yields an empty string.
     */
    private String getUnnecessaryData(int[] unnecessaryData) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < unnecessaryData.length; i++) {
            if (unnecessaryData[i] == 1) {
                sb.append(ClientCommandMode.intToVal(i));
                sb.append(" ");
            }
        }
        return sb.toString();
    }
}
