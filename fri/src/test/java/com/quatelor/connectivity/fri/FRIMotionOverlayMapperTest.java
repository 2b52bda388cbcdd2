/*
 * Tests FRIMotionOverlayMapper on motion SPRs built by Fixture. It checks the commander parameters
 * and port assignments that a mapping produces, and the motions, control modes, session states and
 * timings that mapping rejects. It also checks how the Reset parameter follows the device snapshot
 * and the spline module, and that a running mapped motion blocks session close. Every session made
 * by the overlay helper is recorded and closed after each test if it is still open.
 */
package com.quatelor.connectivity.fri;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.common.exceptions.NotSupportedException;
import com.quatelor.common.params.ParameterSet;
import com.quatelor.connectivity.fri.FRIChannelInformation.FRISessionState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.AxisValidatorModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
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
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class FRIMotionOverlayMapperTest {
    /**
     * With all three flags false, Reset comes from the spline module alone.
     */
    private static final DeviceMappingSnapshot NO_RESET = new DeviceMappingSnapshot(false, false, false);
    private final Device _device = Fixture.device();
    /**
     * A session keeps monitoring until it is closed, so each one is recorded here for the cleanup
     * below.
     */
    private final List<FRISession> _sessions = new ArrayList<FRISession>();

    @AfterEach
    void closeSessions() {
        for (FRISession session : _sessions) {
            // Tests that already closed their session are skipped.
            if (session.isOpened()) {
                session.close();
            }
        }
    }

    /**
     * Each overlay gets its own session on a free port, so the send period and receive multiplier
     * can differ per case.
     */
    private FRIJointOverlay overlay(ClientCommandMode mode, int sendPeriod, int receiveMultiplier) throws Exception {
        FRISession session = new FRISession(Fixture.configuration(_device, Fixture.freePort(), sendPeriod,
                receiveMultiplier));
        _sessions.add(session);
        return new FRIJointOverlay(session, mode);
    }

    /**
     * The overlays go into a fresh list, so the same overlay can be passed twice to build a
     * duplicate.
     */
    private static IMotion motion(IMotion motion, IMotionControlMode mode, IMotionOverlay... overlays) {
        motion.getParams().setValue(RobotParameterSet.CONTROL_MODE_PARAM, mode)
                .setValue(MotionOverlayParameter.class, new ArrayList<IMotionOverlay>(List.of(overlays)));
        return motion;
    }

    /**
     * Builds a fresh motion SPR whose spline module has the given Reset value, maps the token into
     * it and returns it for inspection. The device argument may differ from _device to test a
     * device mismatch.
     */
    private SPR map(IMotion motion, FRIJointOverlay overlay, Device device, DeviceMappingSnapshot snapshot,
            int splineReset) {
        SPR spr = Fixture.motionSPR(_device, splineReset);
        new FRIMotionOverlayMapper().map(Fixture.token(motion, overlay, spr, device, snapshot));
        return spr;
    }

    /**
     * Maps a spline motion with the given mode and overlay, using _device, no snapshot reset and
     * spline Reset 0.
     */
    private SPR map(IMotionControlMode mode, FRIJointOverlay overlay) {
        return map(motion(new SplineMotion(), mode, overlay), overlay, _device, NO_RESET, 0);
    }

    private static Object param(SPR spr, String name) {
        return spr.getModule(FRICommanderModule.class).getParameter(name).getValue();
    }

    private static boolean isCommanding(FRISession session) {
        return session.getFRIChannelInformation().getFRISessionState() == FRISessionState.COMMANDING_ACTIVE;
    }

    /**
     * The state changes asynchronously, so this polls up to 200 times at 10 ms, about two seconds,
     * and then asserts once.
     */
    private static void awaitState(FRISession session, boolean commanding) throws InterruptedException {
        for (int i = 0; i < 200 && commanding != isCommanding(session); i++) {
            Thread.sleep(10);
        }
        assertEquals(commanding, isCommanding(session));
    }

    @Test
    void mapsTheOverlayThroughTheCommanderAndRefusesCloseWhileItRuns() throws Exception {
        FRIJointOverlay overlay = overlay(ClientCommandMode.POSITION, 5, 1);
        overlay.overrideJointAcceleration(2);
        SPR spr = map(new PositionControlMode(), overlay);

        FRICommanderModule commander = spr.getModule(FRICommanderModule.class);
        // The suffix 0 shows this is the first commander instance in the SPR.
        assertEquals("FRICommanderModule0", commander.getInstanceName());
        assertEquals("127.0.0.1", param(spr, "RemoteHost"));
        assertEquals(overlay.getFRISessionInformation().getFRIConfiguration().getPortOnRemote(), param(spr, "RemotePort"));
        assertEquals("LBR", param(spr, "Device"));
        // A plain PositionControlMode is coded 0, while an anonymous subclass of it is coded 3 in
        // the test further down.
        assertEquals(0, param(spr, "ControlMode"));
        assertEquals(2.0, param(spr, "AccelerationOverride"));
        assertEquals(0, param(spr, "Reset"));
        assertEquals(1, param(spr, "ClientCommandMode"));
        assertEquals(1, param(spr, "OverlayType"));
        // The commander's ports now feed the validator and stop evaluator instead of the spline
        // module's ports.
        assertSame(commander.getAxisQCmdOutPort(), SPRUtilities
                .findAssignment(spr, spr.getModule(AxisValidatorModule.class).getNewValuesInPort()).getOutPort());
        assertSame(commander.getIpoStoppedOutPort(), SPRUtilities
                .findAssignment(spr, spr.getModule(StopEvaluatorModule.class).getIpoStoppedIn()).getOutPort());
        assertEquals(1, spr.getInterSprAssignments().size());

        FRISession session = overlay.getFRISessionInformation();
        // Execution starts commanding. Close is refused until the motion is cancelled and the
        // session has left COMMANDING_ACTIVE.
        ICommandContainer motion = ((SunriseController) _device.getController()).executeSPR(spr);
        awaitState(session, true);
        assertThrows(IllegalStateException.class, session::close);
        motion.cancel();
        awaitState(session, false);
        session.close();
    }

    @Test
    void commanderWarnsOfUnnecessaryCommandData() throws Exception {
        List<String> warnings = new ArrayList<String>();
        // Collects the message of each log record so the warning text can be checked.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // The handler is attached to the logger named after Fixture and removed in finally, so it
        // never sees later tests.
        Logger logger = Logger.getLogger(Fixture.class.getName());
        logger.addHandler(handler);
        try {
            SPR spr = map(new PositionControlMode(), overlay(ClientCommandMode.POSITION, 5, 1));
            // Flags at positions 2 and 3 and used mode 1 give exactly one warning. It names
            // "WRENCH TORQUE " with a trailing space and the used mode "POSITION".
            spr.getRuntime().fireCompoundEvent(new Message().add("Module", "FRICommander")
                    .add("Event", "UNNECESSARY_COMMANDDATA").add("UsedClientCmdMode", 1)
                    .add("UnnecessaryData", new int[] { 0, 0, 1, 1 }));
        } finally {
            logger.removeHandler(handler);
        }
        assertEquals(1, warnings.size());
        assertTrue(warnings.get(0).contains("\"WRENCH TORQUE \"") && warnings.get(0).contains("\"POSITION\""),
                warnings.get(0));
    }

    @Test
    void rejectsWhatTheOverlayCannotCommand() throws Exception {
        FRIJointOverlay overlay = overlay(ClientCommandMode.POSITION, 5, 1);
        PositionControlMode position = new PositionControlMode();
        // The same overlay listed twice is rejected.
        assertNotSupported(() -> map(motion(new SplineMotion(), position, overlay, overlay), overlay, _device, NO_RESET, 0));
        IMotion batch = motion(new SplineMotion(), position, overlay);
        // An overlay given as a batch overlay parameter is rejected.
        batch.getParams().setValue(BatchMotionOverlayParameter.class, new ArrayList<IMotionOverlay>(List.of(overlay)));
        assertNotSupported(() -> map(batch, overlay, _device, NO_RESET, 0));
        ParameterSet params = new ParameterSet().setValue(RobotParameterSet.CONTROL_MODE_PARAM, position);
        // A lambda motion that only has parameters, being neither a spline nor a position hold, is
        // rejected.
        assertNotSupported(() -> map(() -> params, overlay, _device, NO_RESET, 0));
        // A position overlay under an anonymous Cartesian impedance mode is rejected.
        assertNotSupported(() -> map(new CartesianImpedanceControlMode() {
        }, overlay));
        // A second Fixture.device() is a different device from the one the SPR was built for,
        // which gives IllegalArgumentException rather than NotSupportedException.
        assertThrows(IllegalArgumentException.class,
                () -> map(motion(new SplineMotion(), position, overlay), overlay, Fixture.device(), NO_RESET, 0));

        // Send period 6 with multiplier 2 is rejected, while 5 with 1 maps.
        assertNotSupported(() -> map(position, overlay(ClientCommandMode.POSITION, 6, 2)));
        FRIJointOverlay closed = overlay(ClientCommandMode.POSITION, 5, 1);
        // A session closed before mapping makes mapping throw IllegalStateException.
        closed.getFRISessionInformation().close();
        assertThrows(IllegalStateException.class, () -> map(position, closed));

        // Mismatched pairs are rejected: WRENCH under joint impedance, WRENCH at period 6 under
        // Cartesian impedance, and TORQUE under Cartesian impedance.
        assertNotSupported(() -> map(new JointImpedanceControlMode(), overlay(ClientCommandMode.WRENCH, 5, 1)));
        assertNotSupported(() -> map(new CartesianImpedanceControlMode(), overlay(ClientCommandMode.WRENCH, 6, 1)));
        assertNotSupported(() -> map(new CartesianImpedanceControlMode(), overlay(ClientCommandMode.TORQUE, 5, 1)));
    }

    private static void assertNotSupported(Executable mapping) {
        assertThrows(NotSupportedException.class, mapping);
    }

    @Test
    void codesTheControlModeAndConnectsTheCommandMode() throws Exception {
        SPR wrench = map(new CartesianImpedanceControlMode(), overlay(ClientCommandMode.WRENCH, 5, 1));
        // Cartesian impedance is coded 1 and joint impedance 2.
        assertEquals(1, param(wrench, "ControlMode"));
        FRICommanderModule commander = wrench.getModule(FRICommanderModule.class);
        // WRENCH connects the commander's wrench port to an in-port whose name ends in
        // ".wrenchFeedForw".
        assertTrue(wrench.getAssignments().stream().anyMatch(a -> a.getOutPort() == commander.getWrenchOutPort()
                && a.getInPort().toString().endsWith(".wrenchFeedForw")));

        SPR torque = map(new JointImpedanceControlMode(), overlay(ClientCommandMode.TORQUE, 5, 1));
        assertEquals(2, param(torque, "ControlMode"));
        // TORQUE mapping gives the axis validator a positionDeltaMax parameter.
        assertNotNull(torque.getModule(AxisValidatorModule.class).getParameter("positionDeltaMax"));

        FRIJointOverlay overlay = overlay(ClientCommandMode.POSITION, 5, 1);
        assertEquals(3, param(map(new PositionControlMode() {
        }, overlay), "ControlMode"));
        // A PositionHold motion is accepted as well as a spline.
        SPR hold = map(motion(new PositionHold(), new PositionControlMode(), overlay), overlay, _device, NO_RESET, 0);
        assertNotNull(hold.getModule(FRICommanderModule.class));
    }

    @Test
    void resetFollowsTheSnapshotAndTheSplineModule() throws Exception {
        FRIJointOverlay overlay = overlay(ClientCommandMode.POSITION, 5, 1);
        // Each row is one snapshot's three flags, paired with the spline Reset value and the
        // expected commander Reset. Across these five cases Reset is 1 when the first flag is set,
        // when the second and third are both set, or when the spline Reset is 1. The second flag
        // alone gives 0.
        boolean[][] snapshots = { { false, false, false }, { true, false, false }, { false, true, true },
                { false, true, false }, { false, false, false } };
        int[] splineResets = { 0, 0, 0, 0, 1 };
        int[] expected = { 0, 1, 1, 0, 1 };
        for (int i = 0; i < expected.length; i++) {
            boolean[] s = snapshots[i];
            SPR spr = map(motion(new SplineMotion(), new PositionControlMode(), overlay), overlay, _device,
                    new DeviceMappingSnapshot(s[0], s[1], s[2]), splineResets[i]);
            assertEquals(expected[i], param(spr, "Reset"), "case " + i);
        }
    }
}
