package com.calnetra.client.envelope;

import com.a.xml.XmlParentElement;

/**
 * Represent the <code>Envelope</code> element of a SOAP request.
 */
public interface SoapEnvelope extends XmlParentElement {

    /**
     * @return the encoding of the envelope
     */
    String getEncoding();
}
