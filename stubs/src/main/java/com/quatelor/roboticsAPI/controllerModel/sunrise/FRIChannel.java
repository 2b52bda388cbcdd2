// Stand-in for the robot controller, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.connectivity.fastRobotInterface.clientSDK.clientTrafo.TransformationContainer;
import com.quatelor.connectivity.fastRobotInterface.clientSDK.protobuf.gen.FRIMessages;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The controller's side of an FRI connection. Every send period it sends the remote host a
 * monitoring message that requests the transformations named by the setting
 * "fri.transformations" (default "Tool,Base"); it prints each transformation answered. After
 * each receive period it works out quality, latency and jitter from the answers of that period,
 * and the session state, and tells the SPR's listeners of each change.
 */
final class FRIChannel {
    private static final int POOR = 0;
    private static final int FAIR = 1;
    private static final int GOOD = 2;
    private static final int EXCELLENT = 3;
    private static final int MONITORING_WAIT = 1;
    private static final int MONITORING_READY = 2;
    private static final int COMMANDING_ACTIVE = 4;

    private final SunriseController _controller;
    private final SPR _spr;
    private final Module _module;
    private final DatagramSocket _socket;
    private final InetSocketAddress _remote;
    private final int _sendsPerReceivePeriod;
    private final String[] _requestedNames = System.getProperty("fri.transformations", "Tool,Base").split(",");
    /** Latencies in ms of the answers of the current receive period; guarded by itself. */
    private final List<Double> _latencies = new ArrayList<Double>();
    private final ScheduledExecutorService _sender = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "FRI channel sender");
        thread.setDaemon(true);
        return thread;
    });
    private int _cycle;
    private int _quality = POOR;
    private int _state = MONITORING_WAIT;
    private double _latency;
    private double _jitter;

    FRIChannel(SunriseController controller, SPR spr, Module module) {
        _controller = controller;
        _spr = spr;
        _module = module;
        int sendPeriod = intParameter("SendPeriod");
        _sendsPerReceivePeriod = Math.max(1, intParameter("ReceivePeriod") / sendPeriod);
        _remote = new InetSocketAddress((String) module.getParameter("RemoteHost").getValue(),
                intParameter("RemotePort"));
        int controllerPort = intParameter("ControllerPort");
        try {
            _socket = new DatagramSocket(controllerPort > 0 ? controllerPort : 0);
        } catch (SocketException e) {
            throw new IllegalStateException("FRI channel cannot bind port " + controllerPort, e);
        }
        Thread receiver = new Thread(this::receive, "FRI channel receiver");
        receiver.setDaemon(true);
        receiver.start();
        _sender.scheduleAtFixedRate(this::cycle, 0, sendPeriod, TimeUnit.MILLISECONDS);
    }

    private int intParameter(String name) {
        return (Integer) _module.getParameter(name).getValue();
    }

    boolean answers(SSR ssr) {
        return "GetFRIChannelInfo".equals(ssr.getCommand()) && ssr.getRuntimeId() == _spr.getRuntime().getId()
                && _module.getInstanceName().equals(ssr.getInstanceName());
    }

    private void cycle() {
        if (_cycle > 0 && _cycle % _sendsPerReceivePeriod == 0) {
            evaluate();
        }
        _cycle++;
        Instant now = Instant.now();
        FRIMessages.FRIMonitoringMessage.Builder request = FRIMessages.FRIMonitoringMessage.newBuilder();
        request.getMonitorDataBuilder().getTimestampBuilder().setSec((int) now.getEpochSecond())
                .setNanosec(now.getNano());
        for (String name : _requestedNames) {
            request.addRequestedTransformationsBuilder().setName(name);
        }
        byte[] data = request.build().toByteArray();
        try {
            _socket.send(new DatagramPacket(data, data.length, _remote));
        } catch (IOException e) {
            if (!_socket.isClosed()) {
                System.err.println("FRI channel cannot send to " + _remote + ": " + e);
            }
        }
    }

    private void receive() {
        byte[] buffer = new byte[2048];
        while (!_socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                _socket.receive(packet);
                FRIMessages.FRICommandMessage command = FRIMessages.FRICommandMessage
                        .parseFrom(ByteBuffer.wrap(buffer, 0, packet.getLength()));
                if (command.getHeader().getMessageIdentifier() != TransformationContainer.TransformationData_MESSAGEID) {
                    continue;
                }
                FRIMessages.Transformation transformation = command.getTransformation();
                FRIMessages.TimeStamp sent = transformation.getTimestamp();
                Instant now = Instant.now();
                double latency = (now.getEpochSecond() - sent.getSec()) * 1e3 + (now.getNano() - sent.getNanosec()) / 1e6;
                synchronized (_latencies) {
                    _latencies.add(latency);
                }
                System.out.println("FRI channel received " + transformation.getName() + " "
                        + transformation.getMatrixList() + " at " + sent.getSec() + "s " + sent.getNanosec() + "ns");
            } catch (IOException e) {
                // the socket was closed, or the datagram was no command message
            }
        }
    }

    private void evaluate() {
        DoubleSummaryStatistics latencies;
        synchronized (_latencies) {
            latencies = _latencies.stream().mapToDouble(Double::doubleValue).summaryStatistics();
            _latencies.clear();
        }
        long answers = Math.min(latencies.getCount(), _sendsPerReceivePeriod);
        int quality = answers == 0 ? POOR
                : 2 * answers < _sendsPerReceivePeriod ? FAIR : answers < _sendsPerReceivePeriod ? GOOD : EXCELLENT;
        update(quality, latencies.getAverage(), answers == 0 ? 0 : latencies.getMax() - latencies.getMin());
    }

    synchronized void publishState() {
        update(_quality, _latency, _jitter);
    }

    private synchronized void update(int quality, double latency, double jitter) {
        int oldQuality = _quality;
        int oldState = _state;
        _quality = quality;
        _latency = latency;
        _jitter = jitter;
        _state = _controller.isCommanding(_module.getParameter("DeviceName").getValue()) ? COMMANDING_ACTIVE
                : quality >= GOOD ? MONITORING_READY : MONITORING_WAIT;
        if (_quality != oldQuality) {
            _spr.getRuntime().fireCompoundEvent(createMessage("FRIQualityChangeEvent"));
        }
        if (_state != oldState) {
            _spr.getRuntime().fireCompoundEvent(createMessage("FRIStateChangeEvent"));
        }
    }

    /**
     * @return the channel's current values; parameter 1 is the given event or request name
     */
    synchronized Message createMessage(String event) {
        Instant now = Instant.now();
        return new Message().add("Module", _module.getInstanceName()).add("Event", event).add("Quality", _quality)
                .add("Latency", _latency).add("Jitter", _jitter)
                .add("osTimeStamp", new int[] { (int) now.getEpochSecond(), now.getNano() }).add("FRIState", _state);
    }

    void close() {
        _sender.shutdownNow();
        _socket.close();
    }
}
