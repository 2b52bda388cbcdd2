// Stand-in for the company's common library, which is not available here.
package com.quatelor.common.exceptions;

public class ExecutorDeathException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ExecutorDeathException(String message, Throwable cause) {
        super(message, cause);
    }
}
