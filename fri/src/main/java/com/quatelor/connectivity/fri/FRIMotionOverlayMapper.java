/*
 * Maps an FRI joint overlay onto a spline or position-hold motion by inserting an FRI commander
 * module into the motion's SPR. mapMotionOverlay rejects more than one overlay, any batch overlay,
 * other motion types and unsupported control modes, then hands off to doJointOverlayMapping. That
 * method checks the FRI session's command period, device and open state, and fills the commander's
 * parameters. It then rewires the SPR so the axis command and the IPO-stopped signal pass through
 * the commander, attaches a T1 validator to the commander's output, and takes the stop request
 * from the application-state SPR. The WRENCH and TORQUE client command modes also add a device
 * inport fed by the commander.
 */
package com.quatelor.connectivity.fri;

import com.quatelor.common.exceptions.NotSupportedException;
import com.quatelor.common.params.ParameterSet;
import com.quatelor.roboticsAPI.controllerModel.sunrise.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseMotionExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Assignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.AbstractMotionOverlayMapper;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ApplicationStateModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.AxisValidatorModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.SplineMotionModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionOverlay;
import com.quatelor.roboticsAPI.motionModel.PositionHold;
import com.quatelor.roboticsAPI.motionModel.SplineMotion;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.CartesianImpedanceControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.JointImpedanceControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.PositionControlMode;
import com.quatelor.roboticsAPI.params.BatchMotionOverlayParameter;
import com.quatelor.roboticsAPI.params.MotionOverlayParameter;
import com.quatelor.roboticsAPI.params.RobotParameterSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FRIMotionOverlayMapper extends AbstractMotionOverlayMapper {

    /**
     * Parameter keys and inport names set on the FRI commander module and on the active device;
     * the module reads them by these exact strings.
     */
    private static final String PARAM_DEVICE = "Device";
    private static final String PARAM_HOST_NAME = "RemoteHost";
    private static final String PARAM_REMOTE_PORT = "RemotePort";
    private static final String PARAM_RESET = "Reset";
    private static final String PARAM_CONTROLMODE = "ControlMode";
    private static final String PARAM_CLIENT_COMMAND_MODE = "ClientCommandMode";
    private static final String PARAM_OVERLAY_TYPE = "OverlayType";
    private static final String PARAM_ACC_OVERRIDE = "AccelerationOverride";
    private static final String WRENCH_INPORT = "wrenchFeedForw";
    private static final String JOINT_TORQUE_INPORT = "axisTauCtrlCmd";

    /**
     * Instance of the {@link FRICommanderModule}
     */
    private static final String MODULE_INSTANCE_NAME = "FRICommanderModule";

    /**
     * Passed to setMaintainTimeout on the active device, and only when the control mode is an
     * impedance mode.
     */
    private static final double MAINTAINING_TIMEOUT = 0.1;
    /**
     * Name of the spline motion module's reset parameter; extractResetFlag expects its value to be
     * an Integer.
     */
    private static final String SPLINE_MODULE_RESET_PARAM = "Reset";

    /**
     * Seven equal entries, passed as the axis validator's positionDeltaMax when the client command
     * mode is TORQUE.
     */
    private static final double[] MAX_AX_DELTA = {0.175, 0.175, 0.175, 0.175, 0.175, 0.175, 0.175};


    @Override
    public Collection<Class<?>> getMappingTypes() {
        // Only FRIJointOverlay objects are routed to this mapper.
        return Arrays.asList(new Class<?>[]{FRIJointOverlay.class});
    }

    /**
     * Entry point for triggering the command-mode-specific motion mapping.
     *
     * @param info     the mapping token wrapping the motion command issued to the device
     * @param instance instance number used for naming the mapped commander module
     */
    @Override
    protected void mapMotionOverlay(final SunriseMappingToken info, final int instance) {
        // Assumes the token's container is a SunriseMotionExecutionContainer; any other container
        // fails this cast with a ClassCastException.
        IMotion motion = ((SunriseMotionExecutionContainer) info.getContainer()).getCommand()
                .getAction();
        // Motion parameters combined with the token's parameters; both overlay lists default to
        // empty when absent.
        ParameterSet overlayParams = info.getCombinedParameters(motion.getParams());
        List<IMotionOverlay> motionOverlay = overlayParams
                .optionalValue(MotionOverlayParameter.class, new ArrayList<IMotionOverlay>());

        List<IMotionOverlay> batchMotionOverlay = overlayParams
                .optionalValue(BatchMotionOverlayParameter.class,
                        new ArrayList<IMotionOverlay>());
        // These two checks run before the overlay type is tested, so they also reject lists whose
        // entries are not FRI joint overlays.
        if (motionOverlay.size() > 1) {
            throw new NotSupportedException("Currently only one FRI Joint Overlay is allowed");
        }
        if (!batchMotionOverlay.isEmpty()) {
            throw new NotSupportedException(
                    "Motion Batch is currently not supported by FRI Joint Overlay´s");
        }
        // For any other object to map, the method returns without changing the SPR.
        if (info.getObjectToMap() instanceof FRIJointOverlay) {
            if (motion instanceof SplineMotion || motion instanceof PositionHold) {
                ParameterSet currentParams = info.getCombinedParameters(motion.getParams());

                IMotionControlMode mode = currentParams.optionalValue(
                        RobotParameterSet.CONTROL_MODE_PARAM, null);
                // Position control matches with instanceof, while both impedance modes need their
                // exact class; only the impedance modes ask for the maintaining timeout.
                if (mode instanceof PositionControlMode) {
                    // do position mapping
                    doJointOverlayMapping(info, instance, mode, false);
                } else {
                    if (mode.getClass().equals(CartesianImpedanceControlMode.class)) {
                        doJointOverlayMapping(info, instance, mode, true);
                    } else {
                        if (mode.getClass()
                                .equals(JointImpedanceControlMode.class)) {
                            doJointOverlayMapping(info, instance, mode, true);
                        } else {
                            throw new NotSupportedException(
                                    "The control mode is not supported: " + mode.toString());
                        }
                    }
                }
            } else {
                throw new NotSupportedException(
                        "The motion type is not supported: " + motion.toString());
            }
        }
    }

    /**
     * Performs the SPR changes for one FRI joint overlay; the caller has already checked the
     * motion type and the control mode.
     */
    private void doJointOverlayMapping(final SunriseMappingToken info, final int instance,
                                       final IMotionControlMode mode, final boolean setMaintainingTimeout) {
        SPR motionSPR = info.getCurrentSPR();

        Device device = info.getCurrentDevice();
        // Fetched before any module is added; it is later connected to the T1 validator.
        RobotObserver lbrExtTorqueObs = motionSPR.getModule(RobotObserver.class);
        FRIJointOverlay friJointOverlay = (FRIJointOverlay) info.getObjectToMap();

        Device sessionDevice = friJointOverlay.getFRISessionInformation().getFRIConfiguration()
                .getDevice();
        int sendPeriod = friJointOverlay.getFRISessionInformation().getFRIConfiguration()
                .getSendPeriodMilliSec();
        int recMultipl = friJointOverlay.getFRISessionInformation().getFRIConfiguration()
                .getReceiveMultiplier();
        // The command period is the send period times the receive multiplier. For example, 5 ms ×
        // 2 = 10 passes, while 4 ms × 3 = 12 is rejected.
        int cmdPeriod = sendPeriod * recMultipl;
        ClientCommandMode clientCmdMode = friJointOverlay.getFRIClientCommandMode();

        // Restriction at this point:
        if (cmdPeriod > 10) {
            throw new NotSupportedException(
                    "FRI joint overlay is not supported for sendPeriod > 10 ms");
        }

        // The FRI session must be configured for the same device that executes the motion.
        if (!sessionDevice.equals(device)) {
            throw new IllegalArgumentException(
                    "Device of the FRI - Session don´t equal device of motion");
        }
        if (!friJointOverlay.getFRISessionInformation().isOpened()) {
            throw new IllegalStateException("FRISession is not open ");
        }
        String hostName = friJointOverlay.getFRISessionInformation().getFRIConfiguration()
                .getHostName();
        int remotePort = friJointOverlay.getFRISessionInformation().getFRIConfiguration()
                .getPortOnRemote();
        final FRICommanderModule friCommanderModule = new FRICommanderModule(device);
        // The instance number keeps module names distinct, so instance 2 gives
        // "FRICommanderModule2".
        friCommanderModule.setInstanceName(MODULE_INSTANCE_NAME + instance);
        friCommanderModule.addParameter(PARAM_HOST_NAME, hostName);
        friCommanderModule.addParameter(PARAM_REMOTE_PORT, remotePort);
        friCommanderModule.addParameter(PARAM_DEVICE, device.getName());
        // The control mode is encoded as an integer by convertControlMode.
        friCommanderModule.addParameter(PARAM_CONTROLMODE, convertControlMode(mode));
        friCommanderModule.addParameter(PARAM_ACC_OVERRIDE,
                friJointOverlay.getAccelerationOverride());
        friCommanderModule.addParameter(PARAM_RESET, extractResetFlag(info));
        friCommanderModule.addParameter(PARAM_CLIENT_COMMAND_MODE, clientCmdMode.getId());
        // The overlay type is fixed at 1 for joint overlays.
        friCommanderModule.addParameter(PARAM_OVERLAY_TYPE, 1);

        motionSPR.addModule(friCommanderModule);

        // route the axis command through the commander module instead of directly into the axis validator
        InPort inport = motionSPR.getModule(AxisValidatorModule.class).getNewValuesInPort();
        // The assignment currently feeding the axis validator is looked up and removed. Its out
        // port and in port are reused below to place the commander between the original source and
        // the validator.
        Assignment assignmentToKill = SPRUtilities.findAssignment(motionSPR, inport);
        motionSPR.removeAssignment(assignmentToKill);

        // The T1 validator reads the operation mode from the global data service and the
        // commander's axis command output.
        final LbrT1Validator theT1Validator = new LbrT1Validator();
        motionSPR.addModule(theT1Validator);
        motionSPR.addAssignment(theT1Validator.getOperationMode(),
                motionSPR.getGlobalDataServiceModule().getOperationMode());
        motionSPR.addAssignment(theT1Validator.getAxisQCmd(),
                friCommanderModule.getAxisQCmdOutPort());
        motionSPR.addAssignment(theT1Validator, lbrExtTorqueObs);
        // Original axis source now feeds the commander's axis command input; the commander output
        // then feeds the axis validator in its place.
        Assignment newAssignment = new Assignment(friCommanderModule.getAxisQCmdInPort(),
                assignmentToKill.getOutPort());
        motionSPR.addAssignment(newAssignment);
        Assignment newAssignmentOut = new Assignment(assignmentToKill.getInPort(),
                friCommanderModule.getAxisQCmdOutPort());
        motionSPR.addAssignment(newAssignmentOut);

        // into the commanderModule the snap stop motion request has to be
        // inserted
        SPR appStateSPR = device.getController().getApplicationStateSPR();
        // The stop-motion request lives in a different SPR, so a missing application-state SPR is
        // fatal here.
        if (appStateSPR == null) {
            throw new IllegalStateException("ApplicationStateSPR does not exists!");
        }
        // An inter-SPR assignment is needed because the source port belongs to the
        // application-state SPR, not to the motion SPR.
        motionSPR.addInterSprAssignment(friCommanderModule.getStopMotionRequestInPort(),
                appStateSPR.getModule(ApplicationStateModule.class).getStopMotionRequestOut());

        // Stop evaluator modules needs to get the overlayedMotionStoppedOut
        // signal instead of the IPO stopped signal
        StopEvaluatorModule stopEvaluator = motionSPR.getModule(StopEvaluatorModule.class);
        // The same splice as for the axis command: the old source of the IPO-stopped input now
        // feeds the commander, and the commander's IPO-stopped output feeds the stop evaluator.
        InPort inportIpoStopped = stopEvaluator.getIpoStoppedIn();
        Assignment assignmentToKillIpoStopped = SPRUtilities.findAssignment(motionSPR,
                inportIpoStopped);
        motionSPR.removeAssignment(assignmentToKillIpoStopped);
        motionSPR.addAssignment(friCommanderModule.getOverlayedMotionStoppedInPort(),
                assignmentToKillIpoStopped.getOutPort());
        motionSPR.addAssignment(stopEvaluator.getIpoStoppedIn(),
                friCommanderModule.getIpoStoppedOutPort());

        // connect in port
        if (clientCmdMode.equals(ClientCommandMode.WRENCH)) {
            if (!(mode.getClass().equals(CartesianImpedanceControlMode.class))
                    || (cmdPeriod > 5)) {
                throw new NotSupportedException(
                        "FRI joint overlay with client command mode WRENCH is only "
                                + "supportet for sendPeriod <= 5 ms and in cartesian impedance control mode");
            }
            // A wrenchFeedForw inport is added to the active device and fed from the commander's
            // wrench output.
            motionSPR.addAssignment(motionSPR.getActiveDevice().addInPort(WRENCH_INPORT),
                    friCommanderModule.getWrenchOutPort());
        }

        // TORQUE needs exact joint impedance mode and a command period of at most 5, and it drives
        // the device's axisTauCtrlCmd inport from the commander.
        if (clientCmdMode.equals(ClientCommandMode.TORQUE)) {
            if (!(mode.getClass().equals(JointImpedanceControlMode.class)) || (cmdPeriod > 5)) {
                throw new NotSupportedException(
                        "FRI joint overlay with client command mode Joint_Torque is only "
                                + "supportet for sendPeriod <= 5 ms and in joint impedance control mode");
            }
            motionSPR.addAssignment(
                    motionSPR.getActiveDevice().addInPort(JOINT_TORQUE_INPORT),
                    friCommanderModule.getAxisTauCtrlCmd());

            // limit the per-cycle position delta checked by the axis validator
            AxisValidatorModule axisQValidatorModule = motionSPR
                    .getModule(AxisValidatorModule.class);
            axisQValidatorModule.addParameter("positionDeltaMax",
                    new SerializableDoubleArray(MAX_AX_DELTA));
        }

        if (setMaintainingTimeout) {
            motionSPR.getActiveDevice().setMaintainTimeout(MAINTAINING_TIMEOUT);
        }

        // The commander module is registered for asynchronous compound events from the SPR
        // runtime.
        motionSPR.getRuntime().addAsyncCompoundEventListener(friCommanderModule);
    }

    /**
     * Determines the reset flag for the commander module from the device mapping snapshot and,
     * if present, the reset parameter of the spline motion module.
     *
     * @param info information about the spline motion
     * @return 1, if PARAM_RESET should be set to 1, if not PARAM_RESET should be set to 0.
     */
    private int extractResetFlag(SunriseMappingToken info) {
        // Combines the snapshot's reset state with the spline module's reset parameter. Each value
        // is 0 or 1, so taking the maximum works as a logical OR.
        final SPR motionSPR = info.getCurrentSPR();
        DeviceMappingSnapshot snapshot = info.getDeviceMappingSnapshot();
        int reset = snapshot.isReset() ? 1 : 0;
        if (motionSPR.hasModule(SplineMotionModule.class)) {
            SplineMotionModule splineModule = motionSPR.getModule(SplineMotionModule.class);
            // Forces a reset when the previous motion was synchronous and carried an overlay. For
            // example, snapshot reset false gives 0, this condition raises it to 1, and with a
            // spline reset parameter of 0 the result is max(1, 0) = 1.
            if (snapshot.wasLastMotionSync() && snapshot.hasLastMotionAnOverlay()) {
                reset = 1;
            }
            final int resetSplineModule = ((Integer) splineModule.getParameter(SPLINE_MODULE_RESET_PARAM)
                    .getValue()).intValue();
            reset = (reset > resetSplineModule) ? reset : resetSplineModule;
        }
        return reset;
    }

    /**
     * Encoding sent as the commander's ControlMode parameter: position 0, Cartesian impedance 1,
     * joint impedance 2, anything else 3. Matching is by exact class, so a subclass falls through
     * to 3.
     */
    private int convertControlMode(IMotionControlMode mode) {
        int retval;
        if (mode.getClass().equals(PositionControlMode.class)) {
            retval = 0;
        } else if (mode.getClass().equals(CartesianImpedanceControlMode.class)) {
            retval = 1;
        } else if (mode.getClass().equals(JointImpedanceControlMode.class)) {
            retval = 2;
        } else {
            retval = 3;
        }
        return retval;
    }

}
