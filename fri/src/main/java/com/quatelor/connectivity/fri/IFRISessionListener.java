package com.quatelor.connectivity.fri;

import com.quatelor.common.events.IEventListener;

/**
 * A listener of FRI session events.
 */
public interface IFRISessionListener extends IEventListener {

    /**
     * Called when the FRI connection quality has changed.
     *
     * @param friChannelInformation the channel information with the new FRI connection quality
     */
    public void onFRIConnectionQualityChanged(FRIChannelInformation friChannelInformation);

    /**
     * Called when the FRI session state has changed.
     *
     * @param friChannelInformation the channel information with the updated session state
     */
    public void onFRISessionStateChanged(FRIChannelInformation friChannelInformation);

}
