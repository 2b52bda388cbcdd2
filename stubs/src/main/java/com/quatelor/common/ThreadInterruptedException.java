// Stand-in for the company's common library, which is not available here.
package com.quatelor.common;

public class ThreadInterruptedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ThreadInterruptedException(InterruptedException cause) {
        super(cause);
    }

    /**
     * Sets the interrupt flag of the current thread again and throws.
     */
    public static void interruptAndThrow(InterruptedException cause) {
        Thread.currentThread().interrupt();
        throw new ThreadInterruptedException(cause);
    }
}
