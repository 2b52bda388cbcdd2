package com.quatelor.connectivity.fri;

import com.quatelor.roboticsAPI.deviceModel.Device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration for settings concerning the FRI connection.
 * 
 * 
 */
public final class FRIConfiguration {
    private static final Logger LOG = LoggerFactory.getLogger(FRIConfiguration.class);
    /**
     * Upper bound in ms for the send period and also for send period times receive multiplier.
     */
    private static final int MAX_CONNECTION_PERIOD_MS = 100;
    private String _hostName;
    private Device _device;
    private int _sendPeriod;

	private int _remotePort;
	private int _receiveMultiplier;
	private int _controllerPort;

    private FRIConfiguration(Device device, String hostName) {
        LOG.info("Create a new FRIConfiguration");
        _hostName = hostName;
        _device = device;
        // Defaults are a 10 ms send period, remote port 30200 and multiplier 1. A controller port
        // of -1 is the one non-positive value setPortOnController accepts.
        _sendPeriod = 10;
        _remotePort = 30200;
        _receiveMultiplier = 1;
    	_controllerPort = -1;
    }

	/**
	 * 
	 * @param device        - the associated device
	 * @param hostName      - the ip address to be set as remote-host.
	 * @throws IllegalArgumentException if ip address or device is null
	 * @return The created configuration
	 */
	public static FRIConfiguration createRemoteConfiguration(Device device, String hostName) {
		// Only null is checked; the address format is not validated.
		if (hostName == null) {
			throw new IllegalArgumentException("The IP-address cannot be null");
		}
		if (device == null) {
			throw new IllegalArgumentException("Device is null");
		}
		return new FRIConfiguration(device, hostName);
	}

	/**
	 * Sets the using port id on the controller side.
	 * 
	 * @throws IllegalArgumentException if controller port ID is not positive
	 *                       (portID > 0) and not portID == -1.
	 */
	public void setPortOnController(final int controllerPortID) {
    	// Zero and every negative value except -1 are rejected.
    	if(controllerPortID <=0 && controllerPortID != -1){
    		throw new IllegalArgumentException("ControllerPort ID is required to be '-1' or positive (portID > 0)");
    	}
        _controllerPort = controllerPortID;

    }

	/**
	 * Sets the using port id on the remote side.
	 * 
	 * @throws IllegalArgumentException if port ID is not positive (portID > 0).
	 */
	public void setPortOnRemote(final int portID) {
    	// Only the lower bound is checked here.
    	if(portID <=0){
    		throw new IllegalArgumentException("Port ID is required to be positive (portID > 0)");
    	}
		_remotePort = portID;
	}

    /**
     * Sets the send period of the FRI-Connection. <br>
     * The range of accepted send period values is greater than 0 and up to 100
     * milliseconds.
     * 
     * @param sendPeriod - The send period in milliseconds
     * @throws IllegalArgumentException if send-period is out of range
     */

    public void setSendPeriodMilliSec(final int sendPeriod) {

        // Inclusive range 1..100 ms.
        if (sendPeriod > 0 && sendPeriod <= MAX_CONNECTION_PERIOD_MS) {
            _sendPeriod = sendPeriod;
        } else {
            throw new IllegalArgumentException("The value of the sendPeriod have to be > 0 and <= 100");
        }
    }

    /**
     * Sets the receive multiplier. <br>
     * <br>
     * A multiplier whose product with the send period exceeds 100 milliseconds
     * is reduced to '100 / sendPeriod'.
     * 
     * @throws IllegalArgumentException if receive-multiplier is not positive
     */
    public void setReceiveMultiplier(final int receiveMultiplier) {

        // Zero and negative values throw.
        if (receiveMultiplier <= 0) {
            throw new IllegalArgumentException("The value of the receive multiplier have to be > 0");
        }

        int tempMultiplier = receiveMultiplier;
        // Clamping uses the current send period, so set the send period first. A later send period
        // change does not re-clamp. Example: period 30, multiplier 5 gives 150 > 100, so the
        // multiplier becomes 100 / 30 = 3, which is 90 ms.
        if (tempMultiplier * getSendPeriodMilliSec() > MAX_CONNECTION_PERIOD_MS) {
            tempMultiplier = MAX_CONNECTION_PERIOD_MS / getSendPeriodMilliSec();
        }
        this._receiveMultiplier = tempMultiplier;
    }

    public String getHostName() {
        return _hostName;
    }

    public Device getDevice() {
        return _device;
    }

    public int getSendPeriodMilliSec() {
        return _sendPeriod;
    }

	public int getPortOnRemote() {
		return _remotePort;
	}

    public int getReceiveMultiplier() {
        return _receiveMultiplier;
    }

	public int getPortOnController() {
		return _controllerPort;
	}
	
}
