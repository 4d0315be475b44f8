package com.calnetra.client.exception;

/**
 * A general exception class for when the caller should NOT be forced to handle checked exceptions.
 */
public class UncheckedException extends RuntimeException {

    /**
     * Unchecked, so callers may let it propagate without catching or declaring it.
     */
    public UncheckedException() {
        super();
    }

    public UncheckedException(String message) {
        super(message);
    }

    public UncheckedException(String message, Throwable cause) {
        super(message, cause);
    }
}
