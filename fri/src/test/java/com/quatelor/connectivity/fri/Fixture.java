/*
 * Static factories build the objects that the FRI tests combine: a device on its own controller, a
 * localhost remote configuration, a local transformation client stepped in a background thread, a
 * motion SPR and a mapping token. Tests usually take a port from freePort and pass it to both
 * configuration and startClient, so the session and the client meet on the same local UDP port. No
 * state is shared between calls, and each call builds fresh objects.
 */
package com.quatelor.connectivity.fri;

import com.quatelor.common.params.ParameterSet;
import com.quatelor.connectivity.fastRobotInterface.clientSDK.clientTrafo.ClientApplication;
import com.quatelor.connectivity.fastRobotInterface.clientSDK.clientTrafo.TransformationClient;
import com.quatelor.roboticsAPI.controllerModel.sunrise.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseMotionExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.AxisValidatorModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.SplineMotionModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.motionModel.IMotion;

import java.io.IOException;
import java.net.DatagramSocket;

/**
 * What the host and the remote side do in the tests: the device, the configuration, the
 * transformation client, and the motion SPR that the mapper splices.
 */
final class Fixture {
    /**
     * The class holds only static factories, so it is never instantiated.
     */
    private Fixture() {
    }

    static Device device() {
        // Each call creates a new controller with Fixture as its application class, so devices
        // from separate calls share no controller.
        return new Device("LBR", new SunriseController(Fixture.class));
    }

    static int freePort() throws IOException {
        // Binding port 0 lets the operating system choose an unused UDP port. The socket is closed
        // on return, so the caller gets only the number and must bind the port again itself.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static FRIConfiguration configuration(Device device, int remotePort, int sendPeriod, int receiveMultiplier) {
        // The remote host is always the loopback address. Invalid port, period or multiplier
        // values make the setters throw IllegalArgumentException, as FRIValuesTest checks.
        FRIConfiguration configuration = FRIConfiguration.createRemoteConfiguration(device, "127.0.0.1");
        configuration.setPortOnRemote(remotePort);
        configuration.setSendPeriodMilliSec(sendPeriod);
        configuration.setReceiveMultiplier(receiveMultiplier);
        return configuration;
    }

    /** Starts a client that answers each request with its first id; closing it stops it. */
    static ClientApplication startClient(int port) throws IOException {
        // The answer is a 3 x 4 matrix with an identity rotation and zero translation. It is sent
        // for the first requested id only and carries the request's own seconds and nanoseconds
        // back, so the requester can compare that time with its clock. At least one id must be
        // requested.
        ClientApplication application = new ClientApplication(new TransformationClient() {
            @Override
            public void provide() {
                double[][] matrix = { { 1, 0, 0, 0 }, { 0, 1, 0, 0 }, { 0, 0, 1, 0 } };
                setTransformation(getRequestedTransformationIDs().get(0), matrix, getTimeStampSec(), getTimeStampNanoSec());
            }
        }, port);
        // step is called without pause. Once the application is closed, step throws IOException,
        // which ends the loop and the thread.
        Thread loop = new Thread(() -> {
            try {
                while (true) {
                    application.step();
                }
            } catch (IOException closed) {
                // the application was closed
            }
        });
        // As a daemon, the thread does not keep the JVM running when a test leaves its client
        // open.
        loop.setDaemon(true);
        loop.start();
        return application;
    }

    /** A motion SPR as the host builds it: spline motion into axis validator and stop evaluator. */
    static SPR motionSPR(Device device, int splineReset) {
        SPR spr = new SPR("MotionSPR");
        AxisValidatorModule axisValidator = new AxisValidatorModule();
        StopEvaluatorModule stopEvaluator = new StopEvaluatorModule();
        SplineMotionModule spline = new SplineMotionModule();
        // splineReset goes into the spline module's "Reset" parameter, so tests can build motion
        // SPRs that differ only in that value.
        spline.addParameter("Reset", splineReset);
        // The observer is tied to the device by its name and to this SPR.
        spr.addModule(new RobotObserver("LBRExtTorqueObs", device.getName(), spr));
        spr.addModule(axisValidator);
        spr.addModule(stopEvaluator);
        spr.addModule(spline);
        // The modules are added before the assignments are made. Each assignment feeds an out-port
        // of the spline into an in-port: the commanded axis values go to the axis validator, and
        // the interpolation-stopped signal goes to the stop evaluator.
        spr.addAssignment(axisValidator.getNewValuesInPort(), spline.getOutPort("axisQCmd"));
        spr.addAssignment(stopEvaluator.getIpoStoppedIn(), spline.getOutPort("ipoStopped"));
        return spr;
    }

    static SunriseMappingToken token(IMotion motion, Object overlay, SPR spr, Device device,
            DeviceMappingSnapshot snapshot) {
        // The motion is wrapped in a new execution container and given an empty parameter set.
        // overlay may be any object, which lets tests pass an FRI overlay or none.
        return new SunriseMappingToken(new SunriseMotionExecutionContainer(motion), overlay, spr, device, snapshot,
                new ParameterSet());
    }
}
