package com.quatelor.connectivity.example;

import com.quatelor.connectivity.fastRobotInterface.clientSDK.clientTrafo.ClientApplication;
import com.quatelor.connectivity.fastRobotInterface.clientSDK.clientTrafo.TransformationClient;

import java.io.IOException;
import java.util.List;

/**
 * Example client: answers the controller's requested transformation ids in turn, one a cycle,
 * with a rotation about z by the request's time (one turn a minute) and an x offset of 0.1 per
 * character of the id. Argument: [port] (default 30200). Runs until it is stopped.
 */
public class TransformationClientExample extends TransformationClient {
    private int _cycle;

    @Override
    public void provide() {
        List<String> ids = getRequestedTransformationIDs();
        if (ids.isEmpty()) {
            return;
        }
        String id = ids.get(_cycle++ % ids.size());
        long sec = getTimeStampSec();
        long nanoSec = getTimeStampNanoSec();
        double angle = (sec % 60 + nanoSec * 1e-9) * Math.PI / 30;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        setTransformation(id, new double[][] { { cos, -sin, 0, 0.1 * id.length() }, { sin, cos, 0, 0 }, { 0, 0, 1, 0 } },
                sec, nanoSec);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 30200;
        try (ClientApplication application = new ClientApplication(new TransformationClientExample(), port)) {
            System.out.println("Transformation client listening on UDP port " + port);
            while (true) {
                application.step();
            }
        }
    }
}
