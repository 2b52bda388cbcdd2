// Stand-in for the company's common library, which is not available here.
package com.quatelor.common;

public final class ThreadUtil {
    private ThreadUtil() {
    }

    public static void milliSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }
}
