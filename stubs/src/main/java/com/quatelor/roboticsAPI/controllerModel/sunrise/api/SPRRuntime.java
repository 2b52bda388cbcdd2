// Stand-in for the robot controller API, which is not available here.
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The runtime of an SPR on the controller: its id, state and listeners.
 */
public final class SPRRuntime {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final SPR _spr;
    private final int _id = IDS.incrementAndGet();
    private boolean _observerSPR;
    private SPRState _state = SPRState.Loaded;
    private final List<ICompoundEventListener> _asyncListeners = new CopyOnWriteArrayList<ICompoundEventListener>();
    private final List<ISPRStateListener> _stateListeners = new CopyOnWriteArrayList<ISPRStateListener>();

    SPRRuntime(SPR spr) {
        _spr = spr;
    }

    public int getId() {
        return _id;
    }

    public void setObserverSPR(boolean observerSPR) {
        _observerSPR = observerSPR;
    }

    public void addAsyncCompoundEventListener(ICompoundEventListener listener) {
        _asyncListeners.add(listener);
    }

    public void removeAsyncCompoundEventListener(ICompoundEventListener listener) {
        _asyncListeners.remove(listener);
    }

    public void addSyncStateListener(ISPRStateListener listener) {
        _stateListeners.add(listener);
    }

    public void removeStateListener(ISPRStateListener listener) {
        _stateListeners.remove(listener);
    }

    /**
     * Hands the compound event to every compound event listener of the SPR.
     */
    public void fireCompoundEvent(Message msg) {
        for (ICompoundEventListener listener : _asyncListeners) {
            listener.onCompoundEvent(_spr, msg);
        }
    }

    public void setState(SPRState state) {
        synchronized (this) {
            _state = state;
            notifyAll();
        }
        for (ISPRStateListener listener : _stateListeners) {
            listener.onSPRStateChanged(_spr, state);
        }
    }

    /**
     * @return true once the SPR is active, false if it is not within the timeout
     */
    public synchronized boolean waitForActive(long timeout, TimeUnit unit) {
        long end = System.nanoTime() + unit.toNanos(timeout);
        try {
            for (long left = unit.toNanos(timeout); _state != SPRState.Active && left > 0; left = end - System.nanoTime()) {
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return _state == SPRState.Active;
    }
}
