/*
 * Keeps the latest channel values in mutable fields that updateFRIChannelInformation overwrites in
 * a single call; buildFRIChannelInformation then turns them into an immutable
 * FRIChannelInformation snapshot. Quality and session state are stored as raw ints and decoded
 * only when read, so an unknown quality reads as POOR and an unknown state as IDLE. The time stamp
 * array is copied on the way in and cloned again by FRIChannelInformation's constructor, so
 * neither the caller nor any built snapshot shares the builder's array.
 */
package com.quatelor.connectivity.fri;

import com.quatelor.common.TimeStamp;

import java.util.Arrays;

final class FRIChannelInformationBuilder {
    private int _quality;
    private double _latency;
    private double _jitter;
    private int[] _timeStamp;
    private int _friSessionState;

    FRIChannelInformationBuilder() {
        // With all zeros, getQuality reads POOR and getFRISessionState reads IDLE until the first
        // update.
        this(0, 0, 0, 0, new int[] { 0, 0 });
    }

    private FRIChannelInformationBuilder(int quality, int friSessionState, double latency, double jitter,
            int[] timeStamp) {
        _quality = quality;
        _friSessionState = friSessionState;
        _latency = latency;
        _jitter = jitter;
        _timeStamp = timeStamp.clone();
    }

    /**
     * None of the setters check ranges, so out-of-range ints are stored unchanged and only mapped
     * by intToVal when read.
     */
    void updateFRIChannelInformation(int quality, int friSessionState, double latency, double jitter, int[] timeStamp) {
        this.setQuality(quality);
        this.setFRISessionState(friSessionState);
        this.setLatency(latency);
        this.setJitter(jitter);
        this.setTimeStamp(timeStamp);
    }

    FRIChannelInformation.FRISessionState getFRISessionState() {
        return FRIChannelInformation.FRISessionState.intToVal(_friSessionState);
    }

    FRIChannelInformation buildFRIChannelInformation() {
        return new FRIChannelInformation(_quality, _friSessionState, _latency, _jitter, _timeStamp);
    }

    private void setFRISessionState(int friSessionState) {
        this._friSessionState = friSessionState;
    }

    FRIChannelInformation.FRIConnectionQuality getQuality() {
        return FRIChannelInformation.FRIConnectionQuality.intToVal(_quality);
    }

    double getLatency() {
        return _latency;
    }

    double getJitter() {
        return _jitter;
    }

    long getTimeStampMillis() {
        return TimeStamp.toMillis(_timeStamp);
    }

    private void setQuality(int quality) {
        this._quality = quality;
    }

    private void setLatency(double latency) {
        this._latency = latency;
    }

    private void setJitter(double jitter) {
        this._jitter = jitter;
    }

    private void setTimeStamp(int[] timeStamp) {
        // A null is stored as a zero-length array, so the clone in buildFRIChannelInformation does
        // not throw a NullPointerException.
        if (timeStamp == null) {
            this._timeStamp = new int[0];
        } else {
            this._timeStamp = Arrays.copyOf(timeStamp, timeStamp.length);
        }
    }
}
