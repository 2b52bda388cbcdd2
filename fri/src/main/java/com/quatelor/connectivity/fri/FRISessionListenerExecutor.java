package com.quatelor.connectivity.fri;

import com.quatelor.common.exceptions.ExecutorDeathException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code FRISessionListenerExecutor} is used to execute calls to the callback methods
 * of a {@link IFRISessionListener}.
 * <br/>
 * A {@code FRISessionListenerExecutor}<br/>
 * <ul>
 * <li>keeps a receiver of this event (denoted by {@code listener}).</li>
 * <li>keeps an additional parameter (the {@link FRIChannelInformation} object)</li>
 * <li>knows the type of this event, which decides the callback method of the receiver
 * to be called</li>
 * </ul>
 * in one object<br/>
 * {@code FRISessionListenerExecutor} implements {@link Runnable} to use it within a thread.
 * The call of the right callback method will be managed by the implementation of the run()-method.
 */
class FRISessionListenerExecutor implements Runnable {


    private static final Logger LOG = LoggerFactory
            .getLogger(FRISessionListenerExecutor.class);

    /**
     * The listener which will receive the information.
     */
    private IFRISessionListener _listener;

    /**
     * The event information.
     */
    private FRIChannelInformation _friChannelInformation;

    /**
     * The name of the event type. This is used to distinguish the different callback methods of the {@code IFRISessionListener} interface.
     */
    private String _eventType;


    /**
     * Creates a new {@code FRISessionListenerExecutor}.
     *
     * @param listener           the receiver of the event
     * @param friChannelInformation the event information
     * @param eventType          the name of the event type.
     *                           for distinguishing the different callback functions.
     */
    FRISessionListenerExecutor(IFRISessionListener listener, FRIChannelInformation friChannelInformation,
                               String eventType) {
        _listener = listener;
        _friChannelInformation = friChannelInformation;
        _eventType = eventType;
    }

    /**
     * Picks the callback by comparing the event type string; an unknown type calls nothing.
     */
    @Override
    public void run() {
        final String qualityEvent = "FRIQualityChangeEvent";
        final String stateEvent = "FRIStateChangeEvent";

        try {
            if (qualityEvent.equals(_eventType)) {
                _listener.onFRIConnectionQualityChanged(_friChannelInformation);
            } else if (stateEvent.equals(_eventType)) {
                _listener.onFRISessionStateChanged(_friChannelInformation);
            }
        } catch (RuntimeException ex) {
            // Listener failures are logged, then rethrown so the running thread sees them.
            LOG.warn("Exception calling listener " + _eventType, ex);
            throw ex;
        } catch (ThreadDeath ex) {
            // A forcefully stopped handler thread is reported as an ExecutorDeathException naming
            // the event type.
            throw new ExecutorDeathException(
                    "Long running handler thread for '" + _eventType + "' was stopped forcefully.",
                    ex);
        }
    }

}
