package com.quatelor.connectivity.fri;

import com.quatelor.common.TimeStamp;

/**
 * Aggregates data for a single real-time station.
 * 
 */
public final class FRIChannelInformation {
    /**
     * Quality and session state are kept as raw ids and converted on each getter call, so an
     * unknown id from the controller never fails construction.
     */
    private final int _quality;
    private final int _friSessionState;
    private final double _latency;
    private final double _jitter;
    /**
     * Raw time stamp in the int-array form that TimeStamp.toMillis reads; converted to
     * milliseconds only when requested.
     */
    private final int[] _timeStamp;

    /**
     * A set of possible quality values for the FRI connection.
     */
    public static enum FRIConnectionQuality {
        /**
         * A <code>FRIConnectionQuality</code> value for the lowest quality.
         */
        POOR(0),

        /**
         * A <code>FRIConnectionQuality</code> value for low quality.
         */
        FAIR(1),

        /**
         * A <code>FRIConnectionQuality</code> value for acceptable quality.
         */
        GOOD(2),

        /**
         * A <code>FRIConnectionQuality</code> value for high quality.
         */
        EXCELLENT(3);

        private final int _id;
        /**
         * Cached because values() allocates a new array on every call.
         */
        private static final FRIConnectionQuality VALUES[] = values();

        private FRIConnectionQuality(int val) {
            _id = val;
        }

        protected int getId() {
            return _id;
        }

        /**
         * Returns the <code>FRIConnectionQuality</code> having the provided ID.
         * 
         * @param id
         *            the desired quality's ID
         * @return the quality having the provided ID, or {@link #POOR} if the
         *         ID is unknown
         */
        public static FRIConnectionQuality intToVal(int id) {
            for (FRIConnectionQuality currentFRIConnectionQuality : VALUES) {
                if (id == currentFRIConnectionQuality._id) {
                    return currentFRIConnectionQuality;
                }
            }
            // Any unknown id is reported as the lowest quality rather than rejected.
            return POOR;
        }
    }

    /**
     * <p>
     * Values of the FRI session state that are transmitted from the real-time
     * controller and can be obtained from
     * {@link FRIChannelInformation#getFRISessionState()}.
     * </p>
     */
    public enum FRISessionState {
        /**
         * State on communication issues.
         */
        IDLE(0),

        /**
         * FRISession is waiting for a running monitoring mode.
         */
        MONITORING_WAIT(1),

        /**
         * FRISession is in a running and ready monitoring mode.
         */
        MONITORING_READY(2),

        /**
         * FRISession waits for commanding being accepted.
         */
        COMMANDING_WAIT(3),

        /**
         * FRISession is in running commanding state.
         */
        COMMANDING_ACTIVE(4);

        private final int _id;
        private static final FRISessionState VALUES[] = values();

        private FRISessionState(int val) {
            _id = val;
        }

        protected int getId() {
            return _id;
        }

        /**
         * Returns the {@link FRISessionState} having the provided ID.
         * 
         * @param id
         *            the desired state's ID
         * @return the state having the provided ID, or {@link #IDLE} if the ID
         *         is unknown
         */
        public static FRISessionState intToVal(int id) {
            for (FRISessionState friSessionState : VALUES) {
                if (id == friSessionState._id) {
                    return friSessionState;
                }
            }
            // Unknown ids map to IDLE, the state used on communication issues.
            return IDLE;
        }
    }

    /**
     * Package-private, so instances come from FRIChannelInformationBuilder. The time stamp is
     * cloned so that later changes to the caller's array do not alter this snapshot. A null time
     * stamp throws NullPointerException here.
     */
    FRIChannelInformation(int quality, int friSessionState, double latency, double jitter, int[] timeStamp) {
        _quality = quality;
        _friSessionState = friSessionState;
        _latency = latency;
        _jitter = jitter;
        _timeStamp = timeStamp.clone();
    }

    /**
     * @return the FRI communication state
     */
    public FRISessionState getFRISessionState() {
        // Converted on every call, so an unknown stored id reads as IDLE.
        return FRISessionState.intToVal(_friSessionState);
    }

    /**
     * Returns an enum value representing the quality of the channel.
     * 
     * @return the quality of the channel
     */
    public FRIConnectionQuality getQuality() {
        return FRIConnectionQuality.intToVal(_quality);
    }

    /**
     * Returns the latency between the real-time controller and the FRI client.
     * 
     * @return the latency of this real-time station
     */
    public double getLatency() {
        return _latency;
    }

    /**
     * Returns the jitter between the real-time controller and the FRI client.
     * 
     * @return the estimated jitter
     */
    public double getJitter() {
        return _jitter;
    }

    /**
     * The time stamp in milliseconds.
     * 
     * @return the time stamp, in milliseconds
     */
    public long getTimeStampMillis() {
        return TimeStamp.toMillis(_timeStamp);
    }
}
