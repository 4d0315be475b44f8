/*
 * Builds invocations from an endpoint, envelope, action and result class. The first form takes the
 * fault class to parse into, and the second returns a TypedInvocation, whose fault type is
 * SoapFault.
 */
package com.calnetra.transport;

import com.calnetra.client.envelope.SoapEnvelope;

public interface InvocationFactory {

	<ReturnType, SOAPFaultType> AsyncInvocation<ReturnType, SOAPFaultType> createInvocation(String endPoint,
			SoapEnvelope envelope, String soapAction, Class<ReturnType> returnType,
			Class<SOAPFaultType> faultType);

	<ReturnType> TypedInvocation<ReturnType> createInvocation(String endPoint, SoapEnvelope envelope,
			String soapAction, Class<ReturnType> returnType);
}
