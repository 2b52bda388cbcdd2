// Stand-in for the robot controller, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs SPRs until they are cancelled and runs an FRI channel for each FRI manager module.
 */
public class SunriseController extends AbstractSunriseController {
    private final List<SPR> _runningSPRs = new CopyOnWriteArrayList<SPR>();
    private final List<FRIChannel> _friChannels = new CopyOnWriteArrayList<FRIChannel>();

    public SunriseController(Class<?> applicationClass) {
        super(applicationClass);
    }

    /**
     * Starts the SPR; a module of it with a send period (an FRI manager module) gets an FRI
     * channel to the remote host that its parameters name.
     *
     * @return the container that ends the SPR when it is cancelled
     */
    public ICommandContainer executeSPR(final SPR spr) {
        FRIChannel channel = null;
        for (Module module : spr.getModules()) {
            if (module.getParameter("SendPeriod") != null) {
                channel = new FRIChannel(this, spr, module);
                _friChannels.add(channel);
            }
        }
        _runningSPRs.add(spr);
        spr.getRuntime().setState(SPRState.Active);
        publishFRIStates();
        final FRIChannel friChannel = channel;
        return () -> finish(spr, friChannel);
    }

    private void finish(SPR spr, FRIChannel friChannel) {
        if (!_runningSPRs.remove(spr)) {
            return;
        }
        if (friChannel != null) {
            _friChannels.remove(friChannel);
            friChannel.close();
        }
        publishFRIStates();
        spr.getRuntime().setState(SPRState.CommandFinished);
    }

    private void publishFRIStates() {
        for (FRIChannel channel : _friChannels) {
            channel.publishState();
        }
    }

    /**
     * @return true while a running SPR holds an FRI commander module for the device
     */
    boolean isCommanding(Object deviceName) {
        for (SPR spr : _runningSPRs) {
            for (Module module : spr.getModules()) {
                if ("FRICommander".equals(module.getName())
                        && Map.entry("Device", deviceName).equals(module.getParameter("Device"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Answers "GetFRIChannelInfo" of an FRI manager module instance with its channel's values.
     */
    public Message sendSynchronousSSR(SSR ssr) {
        for (FRIChannel channel : _friChannels) {
            if (channel.answers(ssr)) {
                return channel.createMessage(ssr.getCommand());
            }
        }
        throw new IllegalArgumentException(
                "No running module answers " + ssr.getCommand() + " for " + ssr.getInstanceName());
    }
}
