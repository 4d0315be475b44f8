/*
 * Builds a SOAP Envelope element that declares the soapenv, soapenc, xsd and xsi prefixes and
 * holds Header and Body children created once in the constructor. Subclasses supply the envelope
 * and encoding namespace URIs. write wraps the element tree in a document declaration. Equality
 * and hashing add body and header to the parent element's own comparison.
 */
package com.calnetra.client.envelope.impl;

import com.calnetra.client.envelope.SoapEnvelope;
import com.a.xml.XmlParentElement;
import com.a.xml.impl.XmlElement;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Generates the <code>Envelope</code> for a SOAP request.
 */
public abstract class SoapEnvelopeBase extends XmlElement implements SoapEnvelope {

    /**
     * Only assigned here and no setter is shown, so getEncoding always reports UTF-8.
     */
    private String encoding = "UTF-8";

    private XmlParentElement header;

    private XmlParentElement body;

    /**
     * envNs is both the URI bound to soapenv and the namespace of Envelope, Header and Body.
     */
    public SoapEnvelopeBase(String envNs, String encNs) {
        super(envNs, "Envelope");
        addNamespace("soapenv", envNs);
        addNamespace("soapenc", encNs);
        addNamespace("xsd", "http://www.w3.org/2001/XMLSchema");
        addNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        header = addElement(envNs, "Header");
        body = addElement(envNs, "Body");
    }

    @Override
    public String getEncoding() {
        return this.encoding;
    }

    @Override
    public void write(XmlSerializer writer) throws IOException {
        // The declaration names getEncoding and standalone; endDocument then closes open tags and
        // flushes.
        writer.startDocument(getEncoding(), true);
        super.write(writer);
        writer.endDocument();
    }

    public XmlParentElement getBody() {
        return body;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        if (getClass() != o.getClass()) return false;
        SoapEnvelopeBase that = (SoapEnvelopeBase) o;
        if (body == null) {
            if (that.body != null) return false;
        } else if (!body.equals(that.body)) {
            return false;
        }
        if (header == null) {
            if (that.header != null) return false;
        } else if (!header.equals(that.header)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Mixes in body, then header, with factor 31 over the parent's hash, covering the same
        // fields equals compares.
        result = prime * result + ((body == null) ? 0 : body.hashCode());
        result = prime * result + ((header == null) ? 0 : header.hashCode());
        return result;
    }

}
