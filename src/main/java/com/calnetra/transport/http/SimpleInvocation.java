/*
 * Fixes the fault type to SoapFault, so a 500 response body is parsed as a SoapFault. This matches
 * the fault type that TypedInvocation promises to callers.
 */
package com.calnetra.transport.http;

import com.calnetra.client.envelope.SoapEnvelope;
import com.calnetra.fault.SoapFault;
import com.calnetra.transport.HttpTransport;
import com.calnetra.transport.TypedInvocation;

public class SimpleInvocation<ResultType> extends BaseInvocation<ResultType, SoapFault> implements TypedInvocation<ResultType> {

	protected SimpleInvocation(String endPoint, SoapEnvelope envelope, String soapAction, Class<ResultType> type, HttpTransport transport) {
		super(endPoint, envelope, soapAction, type, SoapFault.class, transport);
	}
}
