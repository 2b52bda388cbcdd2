/*
 * Tests FRISession and FRIMonitoringExecutor. Constructing a session sends monitoring messages to
 * the remote port until close, and await returns once a real client answers while listeners hear
 * quality and state events. A quality rise fired during a synchronous request is still seen by
 * await, and the listener worker ends with the last listener each time it is started. Bad timeouts
 * and non-IPv4 hosts are rejected.
 */
package com.quatelor.connectivity.fri;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.quatelor.connectivity.fastRobotInterface.clientSDK.clientTrafo.ClientApplication;
import com.quatelor.connectivity.fastRobotInterface.clientSDK.protobuf.gen.FRIMessages;
import com.quatelor.connectivity.fri.FRIChannelInformation.FRIConnectionQuality;
import com.quatelor.connectivity.fri.FRIChannelInformation.FRISessionState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class FRISessionTest {
    private final Device _device = Fixture.device();

    @Test
    void openMonitorsTheConfiguredRemoteUntilClosed() throws Exception {
        // A plain socket acts as the remote so the raw monitoring message can be parsed.
        try (DatagramSocket remote = new DatagramSocket(0)) {
            remote.setSoTimeout(2000);
            FRISession session = new FRISession(Fixture.configuration(_device, remote.getLocalPort(), 5, 1));
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            remote.receive(packet);
            FRIMessages.FRIMonitoringMessage request = FRIMessages.FRIMonitoringMessage
                    .parseFrom(ByteBuffer.wrap(packet.getData(), 0, packet.getLength()));
            // The first requested transformation is "Tool", as set up by the Fixture
            // configuration.
            assertEquals("Tool", request.getRequestedTransformations(0).getName());
            assertTrue(session.isOpened());

            session.close();
            assertFalse(session.isOpened());
            // After close, await throws IllegalStateException instead of waiting.
            assertThrows(IllegalStateException.class, () -> session.await(1, TimeUnit.SECONDS));
            // Datagrams sent before close may still be queued. Up to 100 are drained, and a 100 ms
            // silence ends the loop; if packets are still arriving after 100 reads, monitoring did
            // not stop.
            remote.setSoTimeout(100);
            try {
                for (int queued = 0; queued < 100; queued++) {
                    remote.receive(packet);
                }
                fail("monitoring goes on after close");
            } catch (SocketTimeoutException expected) {
                // no more requests
            }
        }
    }

    @Test
    void awaitReturnsOnceTheClientAnswersAndListenersHearOfIt() throws Exception {
        int port = Fixture.freePort();
        BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        // A real ClientApplication answers the session on the free port.
        try (ClientApplication client = Fixture.startClient(port)) {
            // Send period 10 ms with receive multiplier 5.
            FRISession session = new FRISession(Fixture.configuration(_device, port, 10, 5), new IFRISessionListener() {
                public void onFRIConnectionQualityChanged(FRIChannelInformation info) {
                    // Any quality above FAIR is recorded as "good", the rest as "bad".
                    events.add(info.getQuality().compareTo(FRIConnectionQuality.FAIR) > 0 ? "good" : "bad");
                }

                public void onFRISessionStateChanged(FRIChannelInformation info) {
                    events.add(info.getFRISessionState().toString());
                }
            });
            session.await(5, TimeUnit.SECONDS);
            String last = null;
            // Reads events until MONITORING_READY and keeps the one before it in last. A
            // two-second gap yields null and fails the assertion.
            for (String event; !"MONITORING_READY".equals(event = events.poll(2, TimeUnit.SECONDS)); last = event) {
                assertTrue(event != null, "no MONITORING_READY event");
            }
            // The event just before MONITORING_READY must be a good-quality event.
            assertEquals("good", last);

            FRIChannelInformation info = session.getFRIChannelInformation();
            // The channel time stamp must lie within five seconds of the wall clock.
            assertTrue(Math.abs(System.currentTimeMillis() - info.getTimeStampMillis()) < 5000);
            assertTrue(info.getLatency() >= 0 && info.getJitter() >= 0);
            session.close();
        }
    }

    @Test
    void awaitCountsAQualityRiseWhileItReadsTheQuality() throws Exception {
        // The monitor SPR is captured when it is executed, so later events can be fired into its
        // runtime.
        SPR[] monitor = new SPR[1];
        BlockingQueue<Thread> heard = new LinkedBlockingQueue<Thread>();
        Device device = new Device("LBR", new SunriseController(Fixture.class) {
            @Override
            public ICommandContainer executeSPR(SPR spr) {
                monitor[0] = spr;
                return super.executeSPR(spr);
            }

            // Every synchronous SSR fires a good-quality event and returns only after a listener
            // has heard it. The rise therefore lands while the caller still waits for the answer,
            // and await must return within one second rather than time out.
            @Override
            public Message sendSynchronousSSR(SSR ssr) {
                Message answer = super.sendSynchronousSSR(ssr);
                monitor[0].getRuntime().fireCompoundEvent(goodQualityEvent());
                assertTrue(assertDoesNotThrow(() -> heard.poll(2, TimeUnit.SECONDS)) != null, "event not heard");
                return answer;
            }
        });
        FRISession session = new FRISession(Fixture.configuration(device, Fixture.freePort(), 5, 1));
        session.addFRISessionListener(recorder(heard));
        session.await(1, TimeUnit.SECONDS);
        session.close();
    }

    @Test
    void listenerWorkerStartedAgainIsShutDownWithTheLastListener() throws Exception {
        // The executor is driven directly, without a session.
        FRIMonitoringExecutor executor = new FRIMonitoringExecutor(_device);
        executor.createFRIMonitorSPR("127.0.0.1", Fixture.freePort(), -1, 5, 1);
        BlockingQueue<Thread> workers = new LinkedBlockingQueue<Thread>();
        IFRISessionListener listener = recorder(workers);
        // Two rounds check that a worker started again after the first shutdown also ends.
        for (int round = 1; round <= 2; round++) {
            executor.registerFRISessionListener(listener);
            // Firing the event makes the worker call the listener, which hands over its own
            // thread.
            executor.onCompoundEvent(null, goodQualityEvent());
            Thread worker = workers.poll(2, TimeUnit.SECONDS);
            // Removing the only listener must stop the worker, which the join then confirms.
            executor.unregisterFRISessionEventListener(listener);
            worker.join(2000);
            assertFalse(worker.isAlive(), "worker of round " + round);
        }
        executor.friClose();
    }

    /** A listener that records the thread of each quality event. */
    private static IFRISessionListener recorder(BlockingQueue<Thread> threads) {
        return new IFRISessionListener() {
            public void onFRIConnectionQualityChanged(FRIChannelInformation info) {
                threads.add(Thread.currentThread());
            }

            public void onFRISessionStateChanged(FRIChannelInformation info) {
            }
        };
    }

    /**
     * The event the tests use as a quality rise, with the keys the monitoring code reads.
     */
    private static Message goodQualityEvent() {
        return new Message().add("Module", "FRI").add("Event", "FRIQualityChangeEvent").add("Quality", 2)
                .add("Latency", 0).add("Jitter", 0).add("osTimeStamp", new int[] { 1, 0 }).add("FRIState", 1);
    }

    @Test
    void awaitRejectsBadTimeoutsAndTimesOutWithoutClient() throws Exception {
        FRISession session = new FRISession(Fixture.configuration(_device, Fixture.freePort(), 5, 1));
        // A zero timeout throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> session.await(0, TimeUnit.SECONDS));
        // With no client on the port, await times out after 200 ms and the state stays
        // MONITORING_WAIT.
        assertThrows(TimeoutException.class, () -> session.await(200, TimeUnit.MILLISECONDS));
        assertEquals(FRISessionState.MONITORING_WAIT, session.getFRIChannelInformation().getFRISessionState());
        session.close();
    }

    @Test
    void refusesAHostThatIsNoIPv4Address() throws Exception {
        // Covers a word, an octet above 255, three octets, five octets and an empty host.
        // createRemoteConfiguration accepts each one, and only the FRISession constructor rejects
        // it.
        for (String host : List.of("not-an-ip", "256.0.0.1", "1.2.3", "1.2.3.4.5", "")) {
            FRIConfiguration configuration = FRIConfiguration.createRemoteConfiguration(_device, host);
            assertThrows(IllegalArgumentException.class, () -> new FRISession(configuration), host);
        }
    }
}
