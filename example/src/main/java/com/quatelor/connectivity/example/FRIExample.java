/*
 * Calls the FRI module in the order a robot application would and prints one numbered line per
 * stage. It builds a remote configuration from the arguments, opens a session with a listener and
 * waits up to five seconds for the connection quality. It then builds a motion SPR with the
 * modules the overlay mapper connects to and maps a joint overlay of the chosen command mode into
 * it. Next it runs the motion, tries to close the session while the motion runs and cancels the
 * motion. Finally it fires an unnecessary-command-data event and closes the session.
 */
package com.quatelor.connectivity.example;

import com.quatelor.common.params.ParameterSet;
import com.quatelor.connectivity.fri.ClientCommandMode;
import com.quatelor.connectivity.fri.FRIChannelInformation;
import com.quatelor.connectivity.fri.FRIConfiguration;
import com.quatelor.connectivity.fri.FRIJointOverlay;
import com.quatelor.connectivity.fri.FRIMotionOverlayMapper;
import com.quatelor.connectivity.fri.FRISession;
import com.quatelor.connectivity.fri.IFRISessionListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseMotionExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Assignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.AxisValidatorModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.SplineMotionModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.motionModel.IMotionOverlay;
import com.quatelor.roboticsAPI.motionModel.SplineMotion;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.CartesianImpedanceControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.JointImpedanceControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.PositionControlMode;
import com.quatelor.roboticsAPI.params.MotionOverlayParameter;
import com.quatelor.roboticsAPI.params.RobotParameterSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Does the host's part with the stand-ins of stubs/ and uses the fri module as a robot application
 * would. Arguments: [host] [remotePort] [controllerPort] [sendPeriodMs] [receiveMultiplier]
 * [commandMode POSITION|WRENCH|TORQUE] [accelerationOverride].
 */
public final class FRIExample {
    public static void main(String[] args) throws Exception {
        // Each argument is read by position, so setting a later argument requires giving all the
        // earlier ones as well.
        String host = arg(args, 0, "127.0.0.1");
        SunriseController controller = new SunriseController(FRIExample.class);
        Device device = new Device("LBR", controller);
        // The host is not checked here; a host that is not a dotted IPv4 address only fails when
        // the FRISession is constructed.
        FRIConfiguration configuration = FRIConfiguration.createRemoteConfiguration(device, host);
        // 30200 matches the default port of TransformationClientExample, so both programs run
        // together without arguments.
        configuration.setPortOnRemote(Integer.parseInt(arg(args, 1, "30200")));
        configuration.setPortOnController(Integer.parseInt(arg(args, 2, "-1")));
        // A non-numeric argument throws NumberFormatException here and ends main before any
        // session exists.
        configuration.setSendPeriodMilliSec(Integer.parseInt(arg(args, 3, "5")));
        configuration.setReceiveMultiplier(Integer.parseInt(arg(args, 4, "2")));
        System.out.println("1. configuration: remote " + configuration.getHostName() + ":"
                + configuration.getPortOnRemote() + ", controller port " + configuration.getPortOnController()
                + ", send period " + configuration.getSendPeriodMilliSec() + " ms, receive multiplier "
                + configuration.getReceiveMultiplier());

        // Constructing the session already starts monitoring the remote port, and this listener
        // prints every quality and state change from then on.
        FRISession session = new FRISession(configuration, new IFRISessionListener() {
            public void onFRIConnectionQualityChanged(FRIChannelInformation info) {
                System.out.println("   listener: quality changed, " + describe(info));
            }

            public void onFRISessionStateChanged(FRIChannelInformation info) {
                System.out.println("   listener: state changed, " + describe(info));
            }
        });
        // Added and removed again at once, so its quality message is never printed; this only
        // shows the registration calls.
        IFRISessionListener second = new IFRISessionListener() {
            public void onFRIConnectionQualityChanged(FRIChannelInformation info) {
                System.out.println("   second listener: quality changed, " + describe(info));
            }

            public void onFRISessionStateChanged(FRIChannelInformation info) {
            }
        };
        session.addFRISessionListener(second);
        session.removeFRISessionListener(second);
        System.out.println("2. session opened; a second listener was added and removed");

        // The finally block closes the session on every path, including exceptions thrown during
        // mapping or execution.
        try {
            try {
                // Returns once the quality is good enough and throws TimeoutException if no client
                // answers within five seconds. The exception is caught so the rest of the demo
                // still runs without a client.
                session.await(5, TimeUnit.SECONDS);
                System.out.println("3. await: quality is GOOD or better");
            } catch (TimeoutException e) {
                System.out.println("3. await timed out, no client answers the channel: " + e.getMessage());
            }
            System.out.println("4. channel information: " + describe(session.getFRIChannelInformation()));

            // The SPR holds the observer, axis validator, stop evaluator and spline modules. The
            // mapper finds them in this SPR and rewires them to the commander.
            SPR motionSPR = new SPR("MotionSPR");
            AxisValidatorModule axisValidator = new AxisValidatorModule();
            StopEvaluatorModule stopEvaluator = new StopEvaluatorModule();
            SplineMotionModule splineMotion = new SplineMotionModule();
            // Reset 1 here would make the mapped commander's Reset parameter 1 as well; 0 leaves
            // it to the device snapshot.
            splineMotion.addParameter("Reset", 0);
            for (Module module : List.of(new RobotObserver("LBRExtTorqueObs", device.getName(), motionSPR),
                    axisValidator, stopEvaluator, splineMotion)) {
                motionSPR.addModule(module);
            }
            // Initially the spline module feeds the validator and stop evaluator. After mapping,
            // the commander's axisQCmd and ipoStopped ports feed them instead.
            motionSPR.addAssignment(axisValidator.getNewValuesInPort(), splineMotion.getOutPort("axisQCmd"));
            motionSPR.addAssignment(stopEvaluator.getIpoStoppedIn(), splineMotion.getOutPort("ipoStopped"));

            // Enum valueOf is case-sensitive and throws IllegalArgumentException for any name
            // other than the three listed.
            ClientCommandMode commandMode = ClientCommandMode.valueOf(arg(args, 5, "POSITION"));
            FRIJointOverlay overlay = new FRIJointOverlay(session, commandMode);
            // The value ends up as the commander's AccelerationOverride parameter, 2.0 by default.
            overlay.overrideJointAcceleration(Double.parseDouble(arg(args, 6, "2")));
            SplineMotion motion = new SplineMotion();
            // Each command mode needs its matching control mode: WRENCH takes Cartesian impedance,
            // TORQUE takes joint impedance and POSITION takes position control. Other pairings
            // make the mapper throw NotSupportedException.
            motion.getParams()
                    .setValue(RobotParameterSet.CONTROL_MODE_PARAM,
                            commandMode == ClientCommandMode.WRENCH ? new CartesianImpedanceControlMode()
                                    : commandMode == ClientCommandMode.TORQUE ? new JointImpedanceControlMode()
                                            : new PositionControlMode())
                    .setValue(MotionOverlayParameter.class, new ArrayList<IMotionOverlay>(List.of(overlay)));
            // The copies taken before mapping let the prints below show only what the mapper
            // added, compared with equals.
            List<Module> modulesBefore = new ArrayList<Module>(motionSPR.getModules());
            List<Assignment> assignmentsBefore = new ArrayList<Assignment>(motionSPR.getAssignments());
            // The all-false snapshot and empty parameter set leave Reset to the spline module's
            // value.
            new FRIMotionOverlayMapper().map(new SunriseMappingToken(new SunriseMotionExecutionContainer(motion),
                    overlay, motionSPR, device, new DeviceMappingSnapshot(false, false, false), new ParameterSet()));
            System.out.println("5. mapped the " + commandMode + " overlay; new modules:");
            motionSPR.getModules().stream().filter(m -> !modulesBefore.contains(m))
                    .forEach(m -> System.out.println("   " + m));
            System.out.println("   new assignments:");
            motionSPR.getAssignments().stream().filter(a -> !assignmentsBefore.contains(a))
                    .forEach(a -> System.out.println("   " + a));
            System.out.println("   inter-SPR assignments: " + motionSPR.getInterSprAssignments() + ", active device: "
                    + motionSPR.getActiveDevice());

            // Starting the motion moves the session towards COMMANDING_ACTIVE, during which close
            // is refused.
            ICommandContainer motionExecution = controller.executeSPR(motionSPR);
            System.out.println("   motion running: " + describe(session.getFRIChannelInformation()));
            try {
                // While the motion commands, close throws IllegalStateException. The exception is
                // caught so the demo can cancel the motion and go on.
                session.close();
            } catch (IllegalStateException e) {
                System.out.println("   close refused: " + e.getMessage());
            }
            motionExecution.cancel();
            System.out.println("   motion cancelled: " + describe(session.getFRIChannelInformation()));

            // One flag per command mode, indexed by ordinal. The WRENCH and TORQUE entries are set
            // to 1 unless that mode is the one in use, and all other entries stay 0.
            int[] unnecessaryData = new int[4];
            for (ClientCommandMode mode : List.of(ClientCommandMode.WRENCH, ClientCommandMode.TORQUE)) {
                unnecessaryData[mode.ordinal()] = mode == commandMode ? 0 : 1;
            }
            System.out.println("6. the controller reports unnecessary command data to the commander");
            // The event is fired into the SPR's runtime with the Module and Event keys the
            // commander reacts to, and the commander then logs a warning that names the unused
            // data.
            motionSPR.getRuntime().fireCompoundEvent(new Message().add("Module", "FRICommander")
                    .add("Event", "UNNECESSARY_COMMANDDATA").add("UsedClientCmdMode", commandMode.ordinal())
                    .add("UnnecessaryData", unnecessaryData));
        } finally {
            session.close();
            System.out.println("7. session closed");
        }
    }

    /**
     * Returns the argument at index, or defaultValue when fewer arguments were given.
     */
    private static String arg(String[] args, int index, String defaultValue) {
        return args.length > index ? args[index] : defaultValue;
    }

    /**
     * String.format uses the default locale, so the three decimals of latency and jitter may print
     * with a comma.
     */
    private static String describe(FRIChannelInformation info) {
        return "quality " + info.getQuality() + ", state " + info.getFRISessionState() + ", latency "
                + String.format("%.3f", info.getLatency()) + " ms, jitter " + String.format("%.3f", info.getJitter())
                + " ms, time stamp " + info.getTimeStampMillis() + " ms";
    }
}
