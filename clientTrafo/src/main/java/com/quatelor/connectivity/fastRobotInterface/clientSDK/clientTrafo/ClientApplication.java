package com.quatelor.connectivity.fastRobotInterface.clientSDK.clientTrafo;

import com.quatelor.connectivity.fastRobotInterface.clientSDK.protobuf.gen.FRIMessages;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.ByteBuffer;

//----------------------------------------------------------------------------

/**
 * Runs the state machine of a client: receives the monitoring messages of the controller, lets
 * the client provide its data and sends the command message back to the controller.
 *
 */

/**
 * @see IBaseClient
 * @see TransformationClient
 */
public class ClientApplication implements AutoCloseable
{
    private final TransformationClient _client;
    private final DatagramSocket _socket;
    private final byte[] _buffer = new byte[2048];

    /**
     * @param client The client, a <code>TransformationClient</code>.
     * @param port The UDP port on which the controller's monitoring messages arrive (the FRI
     *        default remote port is 30200).
     * @throws SocketException if the port cannot be bound
     */
    public ClientApplication(IBaseClient client, int port) throws SocketException
    {
        _client = (TransformationClient) client;
        _socket = new DatagramSocket(port);
    }

    /**
     * One loop step: receives one monitoring message, calls <code>provide()</code> and sends the
     * transformation that the client set back to the sender, if one was set.
     * 
     * @throws IOException if receiving or sending fails
     */
    public void step() throws IOException
    {
        DatagramPacket request = new DatagramPacket(_buffer, _buffer.length);
        _socket.receive(request);
        TransformationContainer data = _client.getTransformationContainer();
        data.linkMessages(FRIMessages.FRIMonitoringMessage.parseFrom(ByteBuffer.wrap(_buffer, 0, request.getLength())));
        _client.provide();
        if (data.hasTransformation())
        {
            FRIMessages.FRICommandMessage.Builder command = FRIMessages.FRICommandMessage.newBuilder();
            command.getHeaderBuilder().setMessageIdentifier(TransformationContainer.TransformationData_MESSAGEID);
            FRIMessages.Transformation.Builder transformation = command.getTransformationBuilder()
                .setName(data.getTransformationId());
            for (double value : data.getTransformation())
            {
                transformation.addMatrix(value);
            }
            transformation.getTimestampBuilder().setSec((int) data.getTimeSec()).setNanosec((int) data.getTimeNanoSec());
            byte[] answer = command.build().toByteArray();
            _socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
        }
        data.resetCommandMessage();
    }

    @Override
    public void close()
    {
        _socket.close();
    }
}
