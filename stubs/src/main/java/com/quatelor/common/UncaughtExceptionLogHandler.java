// Stand-in for the company's common library, which is not available here.
package com.quatelor.common;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UncaughtExceptionLogHandler implements UncaughtExceptionHandler {
    private final Logger _logger;

    public UncaughtExceptionLogHandler(Logger logger) {
        _logger = logger;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        _logger.log(Level.SEVERE, "Uncaught exception in thread " + thread.getName(), exception);
    }
}
