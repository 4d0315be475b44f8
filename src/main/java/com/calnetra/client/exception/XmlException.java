package com.calnetra.client.exception;

/**
 * Thrown when XML input cannot be read.
 */
public class XmlException extends Exception {

    public XmlException() {
        super();
    }

    public XmlException(String s, Throwable throwable) {
        super(s, throwable);
    }

    /**
     * The message becomes the cause's toString, or null without a cause.
     */
    public XmlException(Throwable throwable) {
        super(throwable);
    }
}
