package com.calnetra.client.envelope.impl;

/**
 * The <code>Envelope</code> of a SOAP 1.1 request.
 */
public class Soap11Envelope extends SoapEnvelopeBase {

    public Soap11Envelope() {
        super("http://schemas.xmlsoap.org/soap/envelope/", "http://schemas.xmlsoap.org/soap/encoding/");
    }
}
