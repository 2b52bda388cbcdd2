package com.quatelor.connectivity.fri;

import com.quatelor.roboticsAPI.motionModel.IMotionOverlay;

/**
 * Representation of a motion overlay for joint position overlay
 * or joint torque overlay.
 * 
 */
public final class FRIJointOverlay implements IMotionOverlay {

    private FRISession _friSession;
    private ClientCommandMode _clientCommandMode;
    private double _accelerationOverride;

    /**
     * The default of 10 lies inside the allowed range [1, 20].
     */
    private final static double DEFAULT_OVERRIDE = 10;
    private final static double MIN_ACC_OVERRIDE = 1;
    private final static double MAX_ACC_OVERRIDE = 20;

    /**
     * Creates a new instance of a FRI joint overlay using
     * {@link ClientCommandMode#POSITION}.
     * 
     * @param friSession
     *            the FRI session information
     * @throws IllegalArgumentException
     *             if parameter 'friSession' is null.
     */
    public FRIJointOverlay(FRISession friSession) {
    	// This constructor always uses POSITION as the command mode.
    	this(friSession, ClientCommandMode.POSITION);
    }
    
    /**
     * Creates a new instance of a FRI joint overlay.
     * 
     * @param friSession
     *            the FRI session information
     * @param commandMode
     *            the client mode
     * @throws IllegalArgumentException
     *             if parameter 'friSession' or 'commandMode' is null.
     */
    public FRIJointOverlay(FRISession friSession, ClientCommandMode commandMode) {
        if (friSession == null) {
            throw new IllegalArgumentException("Parameter 'friSession' must be not null.");
        }
        // Any non-null mode passes, including NO_COMMAND_MODE and WRENCH.
        if (commandMode == null) {
            throw new IllegalArgumentException("Parameter 'commandMode' must be not null.");
        }
        _friSession = friSession;
        _clientCommandMode = commandMode;
        // Every overlay starts at the default override until overrideJointAcceleration is called.
        _accelerationOverride = DEFAULT_OVERRIDE;
    }

    ClientCommandMode getFRIClientCommandMode() {
        return _clientCommandMode;
    }

    FRISession getFRISessionInformation() {
        return _friSession;
    }

    /**
     * Package-private getters expose the configured values inside the package only.
     */
    double getAccelerationOverride() {
        return _accelerationOverride;
    }

    /**
     * @param accelerationOverride
     *            - multiplicative override for all joint accelerations.
     *            Range of allowed values is from 1 to 20.
     * @throws IllegalArgumentException
     *             if acceleration override is out of range
     */
    public void overrideJointAcceleration(double accelerationOverride) {
        // Both bounds are inclusive, so 1 and 20 are accepted.
        if ((accelerationOverride < MIN_ACC_OVERRIDE) || (accelerationOverride > MAX_ACC_OVERRIDE)) {
            throw new IllegalArgumentException(
                    "Acceleration override has to be between " + MIN_ACC_OVERRIDE + " and " + MAX_ACC_OVERRIDE);
        }
        this._accelerationOverride = accelerationOverride;
    }
}
