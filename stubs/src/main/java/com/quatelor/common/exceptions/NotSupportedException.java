// Stand-in for the company's common library, which is not available here.
package com.quatelor.common.exceptions;

public class NotSupportedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NotSupportedException(String message) {
        super(message);
    }
}
