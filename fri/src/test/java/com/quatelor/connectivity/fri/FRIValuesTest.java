/*
 * Checks the argument checks and value conversions of the FRI configuration, joint overlay, client
 * command mode and channel information, each with fixed inputs and no client answering. Only the
 * overlay test opens a session, on a free local port, and it closes that session in a finally
 * block so the port and its threads do not outlive the test.
 */
package com.quatelor.connectivity.fri;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatelor.connectivity.fri.FRIChannelInformation.FRIConnectionQuality;
import com.quatelor.connectivity.fri.FRIChannelInformation.FRISessionState;

import org.junit.jupiter.api.Test;

class FRIValuesTest {

    @Test
    void configurationChecksItsRanges() {
        // A missing device and a missing remote host are both rejected before any configuration
        // exists.
        assertThrows(IllegalArgumentException.class, () -> FRIConfiguration.createRemoteConfiguration(null, "127.0.0.1"));
        assertThrows(IllegalArgumentException.class, () -> FRIConfiguration.createRemoteConfiguration(Fixture.device(), null));
        FRIConfiguration configuration = FRIConfiguration.createRemoteConfiguration(Fixture.device(), "127.0.0.1");
        // Controller ports 0 and -2 are rejected, while -1 is accepted and read back unchanged on
        // the following lines.
        for (int port : new int[] { 0, -2 }) {
            assertThrows(IllegalArgumentException.class, () -> configuration.setPortOnController(port));
        }
        configuration.setPortOnController(-1);
        assertEquals(-1, configuration.getPortOnController());
        assertThrows(IllegalArgumentException.class, () -> configuration.setPortOnRemote(0));
        // Periods 0 and 101 fail and 100 passes, so the send period must lie in 1 to 100 ms
        // inclusive.
        for (int period : new int[] { 0, 101 }) {
            assertThrows(IllegalArgumentException.class, () -> configuration.setSendPeriodMilliSec(period));
        }
        configuration.setSendPeriodMilliSec(100);
        // A receive multiplier must be positive, so 0 and -1 fail.
        for (int multiplier : new int[] { 0, -1 }) {
            assertThrows(IllegalArgumentException.class, () -> configuration.setReceiveMultiplier(multiplier));
        }

        // The period is set before the multiplier. The multiplier 5 is not kept as given: the
        // expected 3 is the largest factor whose product with 30 ms stays within the 100 ms bound
        // checked above (3 x 30 = 90, 4 x 30 = 120).
        configuration.setSendPeriodMilliSec(30);
        configuration.setReceiveMultiplier(5);
        assertEquals(3, configuration.getReceiveMultiplier());
    }

    @Test
    void jointOverlayAndCommandModeBounds() throws Exception {
        // The session is built on a free port with a 5 ms send period and multiplier 1, so it
        // needs no fixed port.
        FRISession session = new FRISession(Fixture.configuration(Fixture.device(), Fixture.freePort(), 5, 1));
        try {
            assertThrows(IllegalArgumentException.class, () -> new FRIJointOverlay(null, ClientCommandMode.POSITION));
            assertThrows(IllegalArgumentException.class, () -> new FRIJointOverlay(session, null));
            FRIJointOverlay overlay = new FRIJointOverlay(session, ClientCommandMode.POSITION);
            // 0.99 and 20.01 fail while 1 and 20 pass, so the acceleration override range is 1 to
            // 20 inclusive.
            for (double override : new double[] { 0.99, 20.01 }) {
                assertThrows(IllegalArgumentException.class, () -> overlay.overrideJointAcceleration(override));
            }
            overlay.overrideJointAcceleration(1);
            overlay.overrideJointAcceleration(20);
            assertEquals(20, overlay.getAccelerationOverride());
        } finally {
            session.close();
        }
        // Ids outside the known modes, here 4 and -1, map to NO_COMMAND_MODE instead of throwing.
        assertEquals(ClientCommandMode.TORQUE, ClientCommandMode.intToVal(3));
        assertEquals(ClientCommandMode.NO_COMMAND_MODE, ClientCommandMode.intToVal(4));
        assertEquals(ClientCommandMode.NO_COMMAND_MODE, ClientCommandMode.intToVal(-1));
    }

    @Test
    void channelInformationConvertsTimeStampAndUnknownIds() {
        // The time stamp is {seconds, nanoseconds}: 2 s plus 500000000 ns gives 2000 + 500 = 2500
        // ms. The ids 9 match no known quality or state, so the getters fall back to POOR and
        // IDLE.
        FRIChannelInformation info = new FRIChannelInformation(9, 9, 0, 0, new int[] { 2, 500000000 });
        assertEquals(2500, info.getTimeStampMillis());
        assertEquals(FRIConnectionQuality.POOR, info.getQuality());
        assertEquals(FRISessionState.IDLE, info.getFRISessionState());
    }
}
