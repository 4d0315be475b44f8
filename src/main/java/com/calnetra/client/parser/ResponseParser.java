package com.calnetra.client.parser;

import com.calnetra.client.exception.XmlException;

import java.io.InputStream;

/**
 * Parse a response returning the results object.
 */
public interface ResponseParser<ReturnType> {

    /**
     * @param responseStream
     * @throws com.calnetra.client.exception.XmlException
     */
    ReturnType parse(InputStream responseStream) throws XmlException;
}
