package com.quatelor.connectivity.fri;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ICompoundEventListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Wrapper class for FRISession to process compound events
 */
class FRISessionListener implements ICompoundEventListener{
    /**
     * The list keeps insertion order, which sets the notification order.
     */
    private List<IFRISessionListener> _eventListenerList = new LinkedList<IFRISessionListener>();

    /*
     * Parameter names of the quality change event message
     */
    private static final String JITTER = "Jitter";
    private static final String QUALITY = "Quality";
    private static final String LATENCY = "Latency";
    private static final String TIMESTAMP = "osTimeStamp";

    /**
     * Adds {@link IFRISessionListener} to this class if not already added
     * 
     * @param friSessionListener
     *            The listener which should be added
     */
    void addListener(IFRISessionListener friSessionListener)
    {
        // Duplicates are refused, so a listener added twice is notified only once per event.
        if (!_eventListenerList.contains(friSessionListener)) {
            _eventListenerList.add(friSessionListener);
        }
    }

    /**
     * Removes the {@link IFRISessionListener} from this class if he is listed
     * 
     * @param friSessionListener
     *            The listener which should be removed
     */
    void removeListener(IFRISessionListener friSessionListener)
    {
        // Removal goes by equals, so an instance that equals a listed one removes that entry.
        if (_eventListenerList.contains(friSessionListener)) {
            _eventListenerList.remove(friSessionListener);
        }
    }

    /**
     * Implementation of the interface {@link ICompoundEventListener}
     * 
     * @param spr
     *            the SPR which controls the event
     * @param msg
     *            the message that holds the event data
     */
    public void onCompoundEvent(SPR spr, Message msg)
    {
        // The event type is read by position 1, while the quality fields below are read by name.
        String eventType = msg.getParamString(1);

        /* Only quality change events are processed */
        if (!eventType.equals("FRIQualityChangeEvent")) {
            return;
        }

        int quality = msg.getParamInt(QUALITY);
        double latency = msg.getParamDouble(LATENCY);
        double jitter = msg.getParamDouble(JITTER);
        int[] timeStamp = msg.getParamIntArray(TIMESTAMP);

        // One channel information object is built per quality change event, before any listener is
        // called, so every listener sees the same values.
        FRIChannelInformation friChannelInformation = new FRIChannelInformation(quality, msg.getParamInt("FRIState"), latency, jitter, timeStamp);

        if (!_eventListenerList.isEmpty()) {
            Iterator<IFRISessionListener> it = _eventListenerList.iterator();
            while (it.hasNext()) {
                IFRISessionListener listener = it.next();
                // Each listener gets the same FRIChannelInformation instance, and listeners run
                // one after another on the event thread in the order they were added.
                listener.onFRIConnectionQualityChanged(friChannelInformation);
            }
        }

    }
}
