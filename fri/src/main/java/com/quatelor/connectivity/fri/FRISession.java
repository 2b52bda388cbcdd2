package com.quatelor.connectivity.fri;

import com.quatelor.common.ThreadInterruptedException;
import com.quatelor.connectivity.fri.FRIChannelInformation.FRIConnectionQuality;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The FRISession is representing a FRI connection to a configured peer (i.e.
 * a remote system).<br/>
 * <br/>
 * The FRISession is using the configuration to parametrize the attributes of
 * the connection to the peer. The connection is opened when the session is created.<br/>
 * <br/>
 * Within the await(timeout, unit)-method the FRISession waits until the FRI connection
 * quality is good or excellent.
 */
public final class FRISession {

    private static final Logger LOG = LoggerFactory.getLogger(FRISession.class);

    /**
     * Reference to the executor that manages the connection between the
     * Java-application and the FRI monitoring on the controller.
     */
    private FRIMonitoringExecutor _monitoringExecutor;

    /**
     * CountDownlatch used to block the session in {@code await()}.
     * As soon as the FRI connection turned to state 'good' or 'excellent', this
     * one-shot latch will unblock the waiting session.
     */
    private volatile CountDownLatch _latchFRIQualityGoodOrExcellent = null;

    /**
     * Set by open() and cleared by close(); doJointOverlayMapping refuses a session that is not
     * open.
     */
    private boolean _sessionIsOpen = false;

    private final FRIConfiguration _configuration;

    /**
     * Creates a session for the given configuration and opens the connection to the
     * configured remote system.
     *
     * @param configuration The configuration to base this new FRISession on.
     * @throws IllegalArgumentException if the {@code configuration} is null.
     */
    public FRISession(FRIConfiguration configuration) {
        super();
        if (configuration == null) {
            throw new IllegalArgumentException("Configuration is null");
        }
        this._configuration = configuration;
        // Every session owns its own monitoring executor for the configured device; listeners are
        // registered there.
        this._monitoringExecutor = new FRIMonitoringExecutor(configuration.getDevice());
        this.open(configuration);
    }

    /**
     * Creates a session for the given configuration, registers the given listener and
     * opens the connection to the configured remote system.
     *
     * @param configuration   The configuration to base this new FRISession on.
     * @param friSessionListener The listener to add as listener to the created FRISession.
     * @throws IllegalArgumentException if the {@code configuration} or {@code friSessionListener}
     *                                  is null.
     */
    public FRISession(FRIConfiguration configuration, IFRISessionListener friSessionListener) {
        super();
        if (configuration == null) {
            throw new IllegalArgumentException("Configuration is null");
        }
        if (friSessionListener == null) {
            throw new IllegalArgumentException("FRI-Session listener is null");
        }
        this._configuration = configuration;
        this._monitoringExecutor = new FRIMonitoringExecutor(configuration.getDevice());
        // The listener is added before open(), so it is already registered when monitoring starts.
        this.addFRISessionListener(friSessionListener);
        this.open(configuration);
    }

    /**
     * Adds a {@link IFRISessionListener} to this FRISession. This can be done at any given
     * time.
     *
     * @param friSessionListener The listener to add to the FRI session.
     * @throws IllegalArgumentException if the {@code friSessionListener} is null
     */
    public void addFRISessionListener(IFRISessionListener friSessionListener) {
        if (friSessionListener == null) {
            throw new IllegalArgumentException("FRI-Session listener is null");
        }
        this._monitoringExecutor.registerFRISessionListener(friSessionListener);
    }

    /**
     * Removes a {@link IFRISessionListener} to this FRISession. This can be done at any given
     * time.
     *
     * @param friSessionListener The listener to remove to the FRI session.
     * @throws IllegalArgumentException if the {@code friSessionListener} is null
     */
    public void removeFRISessionListener(IFRISessionListener friSessionListener) {
        if (friSessionListener == null) {
            throw new IllegalArgumentException("FRI-Session listener is null");
        }
        this._monitoringExecutor.unregisterFRISessionEventListener(friSessionListener);
    }


    private void open(FRIConfiguration friConfiguration) {

        // The host name is passed through checkIPAddress before the monitor SPR is created.
        String hostName = FRIUtilities.checkIPAddress(friConfiguration.getHostName());

        LOG.debug("Opening connection to the configured remote system");
        this._monitoringExecutor.createFRIMonitorSPR(hostName,
                friConfiguration.getPortOnRemote(), friConfiguration.getPortOnController(),
                friConfiguration.getSendPeriodMilliSec(), friConfiguration.getReceiveMultiplier());
        // The field is still null here, so the listener constructor stores null back into it; the
        // listener later reads the field itself, so it picks up whatever latch await() has set.
        this.addFRISessionListener(
                new CountDownOnFRIQualityChangeListener(this._latchFRIQualityGoodOrExcellent));
        this._sessionIsOpen = true;
    }

    /**
     * Closes the connection to the remote system.
     */
    public void close() {
        LOG.debug("Close the connection to the configured remote system");
        // Once closed, await() throws IllegalStateException; the listeners registered so far are
        // not removed here.
        this._monitoringExecutor.friClose();
        this._sessionIsOpen = false;
    }

    public FRIChannelInformation getFRIChannelInformation() {
        return this._monitoringExecutor.getFRIChannelInformation();
    }

    /**
     * Returns the configuration used by the FRISession to configure the
     * connection to the remote system.
     *
     * @return configuration used for parametrizing the FRI connection to the
     * remote system.
     */
    FRIConfiguration getFRIConfiguration() {
        return this._configuration;
    }

    /**
     * Signals if the FRISession is still opened.
     *
     * @return if the session is opened
     */
    boolean isOpened() {
        return this._sessionIsOpen;
    }

    /**
     * The client session will wait till the connection quality is better than {@code FAIR} for
     * at most the given amount of time.
     * <p>
     * {@code timeout} specifies the desired time to wait for the FRI connection quality
     * to become {@link FRIConnectionQuality#GOOD} or
     * {@link FRIConnectionQuality#EXCELLENT} and must be a positive value greater
     * than {@literal 0}.
     * </p>
     * <p>
     * {@code unit} specifies the unit of the {@code timeout} value.
     * </p>
     *
     * @param timeout the maximum time to wait
     * @param unit    the time unit of the {@code timeout} argument
     * @throws TimeoutException         if the FRI connection did not reach the expected value
     *                                  within the timeout value
     * @throws IllegalArgumentException if {@code timeout} is not a positive value.
     * @throws IllegalStateException    in case the client session is not opened
     */
    public synchronized void await(long timeout, TimeUnit unit) throws TimeoutException {
        // Zero and negative timeouts are rejected before any state is touched.
        if (timeout <= 0) {
            throw new IllegalArgumentException("Timeout has to be a positive value.");
        }

        if (!this._sessionIsOpen) {
            throw new IllegalStateException("FRI-Session is not opened");
        }

        // The latch is created before the quality is read, so an improvement between these two
        // steps counts it down.
        this._latchFRIQualityGoodOrExcellent = new CountDownLatch(1);
        try {
            FRIChannelInformation.FRIConnectionQuality quality = this.getFRIChannelInformation()
                    .getQuality();
            // Quality above FAIR (GOOD or EXCELLENT) returns at once without waiting.
            if (quality.compareTo(FRIConnectionQuality.FAIR) > 0) {
                LOG.debug("FRIQuality in await: " + quality);
                this._latchFRIQualityGoodOrExcellent.countDown();
            } else {
                // Blocks until the listener counts down or the timeout elapses; a false return
                // means timeout.
                if (!this._latchFRIQualityGoodOrExcellent.await(timeout, unit)) {
                    StringBuilder excText = new StringBuilder(
                            "Timeout before FRI connection quality reached ");
                    excText.append(FRIConnectionQuality.GOOD).append(" or ")
                            .append(FRIConnectionQuality.EXCELLENT);
                    throw new TimeoutException(excText.toString());
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and rethrows as an unchecked exception.
            ThreadInterruptedException.interruptAndThrow(e);
        } finally {
            // Clearing the latch makes quality events arriving outside await() no-ops, since the
            // listener checks for null.
            this._latchFRIQualityGoodOrExcellent = null;
        }
    }


    /**
     * {@link IFRISessionListener} which countdown the latch of the FRI session.
     */
    private final class CountDownOnFRIQualityChangeListener implements IFRISessionListener {
        /**
         * <b> This listener uses the given
         * {@link FRISession#_latchFRIQualityGoodOrExcellent}.</b>
         *
         * @param waitForValueTrueLatch the current _latchFRIQualityGoodOrExcellent
         */
        private CountDownOnFRIQualityChangeListener(CountDownLatch waitForValueTrueLatch) {
            // Writes the outer session field rather than a listener field; the listener has no
            // latch of its own.
            _latchFRIQualityGoodOrExcellent = waitForValueTrueLatch;
        }

        /*
         * Counts down the session's latch once the quality is better than FAIR.
         */
        @Override
        public void onFRIConnectionQualityChanged(FRIChannelInformation friChannelInformation) {
            if (friChannelInformation.getQuality().compareTo(FRIConnectionQuality.FAIR) > 0) {
                LOG.info("Count down 'waitFor-latch'");
                // Null whenever no await() is in progress; read once, as await() may clear it.
                CountDownLatch latch = _latchFRIQualityGoodOrExcellent;
                if (latch != null) {
                    latch.countDown();
                }
            }
        }

        @Override
        public void onFRISessionStateChanged(FRIChannelInformation friChannelInformation) {
            // nothing to do within this listener
        }
    }
}
