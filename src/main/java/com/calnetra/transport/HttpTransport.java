/*
 * Sends a SOAP envelope to an endpoint with a SOAPAction value, returning the raw status and body
 * or throwing IOException.
 */
package com.calnetra.transport;

import com.calnetra.client.envelope.SoapEnvelope;
import com.calnetra.transport.http.HttpResponseData;

import java.io.IOException;

public interface HttpTransport {
	HttpResponseData send(SoapEnvelope envelope, String endpoint, String soapAction) throws IOException;
}
