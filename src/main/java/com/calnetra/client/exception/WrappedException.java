/*
 * Checked exception carrying another throwable as its cause; the no-argument form has none.
 */
package com.calnetra.client.exception;

/**
 * Checked exception wrapping another throwable.
 */
public class WrappedException extends Exception {

    public WrappedException() {
        super();
    }

    public WrappedException(Throwable throwable) {
        super(throwable);
    }
}
