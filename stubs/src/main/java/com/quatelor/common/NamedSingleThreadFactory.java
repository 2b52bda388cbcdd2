// Stand-in for the company's common library, which is not available here.
package com.quatelor.common;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.concurrent.ThreadFactory;

/**
 * Creates named threads and remembers the last one, so that it can be killed.
 */
public class NamedSingleThreadFactory implements ThreadFactory {
    private final String _name;
    private final boolean _daemon;
    private final int _priority;
    private final UncaughtExceptionHandler _handler;
    private volatile Thread _currentThread;

    public NamedSingleThreadFactory(String name, boolean daemon, int priority, UncaughtExceptionHandler handler) {
        _name = name;
        _daemon = daemon;
        _priority = priority;
        _handler = handler;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, _name);
        thread.setDaemon(_daemon);
        thread.setPriority(_priority);
        thread.setUncaughtExceptionHandler(_handler);
        _currentThread = thread;
        return thread;
    }

    /**
     * Stops the current thread forcefully; the code running in it sees a ThreadDeath.
     */
    @SuppressWarnings("removal")
    public void killCurrentThread() {
        Thread thread = _currentThread;
        if (thread != null) {
            thread.stop();
        }
    }
}
