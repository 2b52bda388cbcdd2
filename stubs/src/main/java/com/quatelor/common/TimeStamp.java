// Stand-in for the company's common library, which is not available here.
package com.quatelor.common;

public final class TimeStamp {
    private TimeStamp() {
    }

    /**
     * @param timeStamp {sec, nanosec}; missing parts count as 0
     * @return the time stamp in milliseconds
     */
    public static long toMillis(int[] timeStamp) {
        long millis = timeStamp.length > 0 ? timeStamp[0] * 1000L : 0;
        return timeStamp.length > 1 ? millis + timeStamp[1] / 1_000_000 : millis;
    }
}
