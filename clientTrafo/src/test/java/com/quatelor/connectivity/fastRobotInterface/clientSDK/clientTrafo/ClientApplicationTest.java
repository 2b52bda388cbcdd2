/*
 * Drives ClientApplication end to end over loopback UDP, with a plain socket acting as the
 * controller. The helper send builds a monitoring message and queues it on the application's port,
 * step then reads it, lets the client fill the container and answers the sender, and the test
 * parses that answer as a command message. The client answers the last requested id with a fixed
 * matrix, so the reply's name, flattened matrix and time stamp can be checked exactly. A second
 * step with no ids requested must send nothing back.
 */
package com.quatelor.connectivity.fastRobotInterface.clientSDK.clientTrafo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatelor.connectivity.fastRobotInterface.clientSDK.protobuf.gen.FRIMessages;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClientApplicationTest {
    /** Answers the last requested id with a matrix whose element [r][c] is r * 10 + c. */
    private static final class LastIdClient extends TransformationClient {
        @Override
        public void provide() {
            // These are the ids of the monitoring message that the current step linked into the
            // container.
            List<String> ids = getRequestedTransformationIDs();
            // With no ids the client sets nothing, so hasTransformation stays false and step sends
            // no reply; the second half of the test relies on this.
            if (!ids.isEmpty()) {
                // Three rows of four values; each value encodes its own position, so [2][3] is 23
                // and any swap shows up in the flattened list.
                double[][] matrix = new double[3][4];
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 4; col++) {
                        matrix[row][col] = row * 10 + col;
                    }
                }
                // With requests "Tool" then "Base" this picks "Base". The time stamp read from the
                // monitoring message is echoed back, so the reply carries 42 s and 7 ns.
                setTransformation(ids.get(ids.size() - 1), matrix, getTimeStampSec(), getTimeStampNanoSec());
            }
        }
    }

    /**
     * Builds one monitoring message whose time stamp is sec seconds and always 7 ns, with one
     * requested transformation per name; with no names it requests nothing.
     */
    private static void send(DatagramSocket controller, int port, int sec, String... names) throws Exception {
        FRIMessages.FRIMonitoringMessage.Builder request = FRIMessages.FRIMonitoringMessage.newBuilder();
        request.getMonitorDataBuilder().getTimestampBuilder().setSec(sec).setNanosec(7);
        for (String name : names) {
            request.addRequestedTransformationsBuilder().setName(name);
        }
        byte[] data = request.build().toByteArray();
        // Goes to the loopback address on the port the application bound, so the application's
        // reply comes back to this socket's own address.
        controller.send(new DatagramPacket(data, data.length, new InetSocketAddress("127.0.0.1", port)));
    }

    @Test
    void answersTheMonitoringMessageWithTheTransformationTheClientSet() throws Exception {
        // A socket bound to port 0 gets a free port from the system and is closed again, so the
        // application can bind that number itself.
        int port;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        LastIdClient client = new LastIdClient();
        // Try-with-resources closes both sockets even when an assertion fails, so the port is
        // released for later tests.
        try (ClientApplication application = new ClientApplication(client, port);
                DatagramSocket controller = new DatagramSocket(0)) {
            // Without a timeout, a missing reply would block receive forever instead of failing
            // the test.
            controller.setSoTimeout(2000);
            send(controller, port, 42, "Tool", "Base");
            // The datagram is already queued, so the blocking receive inside step returns at once.
            application.step();
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            controller.receive(packet);
            FRIMessages.FRICommandMessage command = FRIMessages.FRICommandMessage
                    .parseFrom(ByteBuffer.wrap(packet.getData(), 0, packet.getLength()));
            assertEquals(TransformationContainer.TransformationData_MESSAGEID, command.getHeader().getMessageIdentifier());
            assertEquals("Base", command.getTransformation().getName());
            // Row-major flattening: row 0 gives 0 to 3, row 1 gives 10 to 13 and row 2 gives 20 to
            // 23, twelve values in all.
            assertEquals(List.of(0.0, 1.0, 2.0, 3.0, 10.0, 11.0, 12.0, 13.0, 20.0, 21.0, 22.0, 23.0),
                    command.getTransformation().getMatrixList());
            assertEquals(42, command.getTransformation().getTimestamp().getSec());
            assertEquals(7, command.getTransformation().getTimestamp().getNanosec());
            // the command message is reset after it was sent
            assertFalse(client.getTransformationContainer().hasTransformation());

            // nothing requested, nothing set: no answer
            send(controller, port, 43);
            // Time stamp 43 and no requested ids, so provide sets nothing.
            application.step();
            // The short timeout turns "no reply" into a SocketTimeoutException after 300 ms
            // instead of a two-second wait.
            controller.setSoTimeout(300);
            assertThrows(SocketTimeoutException.class, () -> controller.receive(packet));
        }
    }
}
