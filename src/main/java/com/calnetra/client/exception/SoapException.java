/*
 * Checked exception for a failed service call, whose four constructors pass message and cause
 * straight to Exception.
 */
package com.calnetra.client.exception;

/**
 * Thrown when a service call fails.
 */
public class SoapException extends Exception {

    public SoapException() {
        super();
    }

    public SoapException(String message) {
        super(message);
    }

    public SoapException(String message, Throwable cause) {
        super(message, cause);
    }

    public SoapException(Throwable cause) {
        super(cause);
    }
}
