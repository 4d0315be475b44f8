/*
 * Creates invocations that all share one HttpTransport, which by default is a new
 * ApacheHttpTransport. The five-argument method returns a BaseInvocation that parses faults into
 * the class the caller passes. The four-argument method returns a SimpleInvocation, whose faults
 * are parsed as SoapFault. Because ApacheHttpTransport builds a single client lazily, every
 * invocation from one default factory goes through the same HTTP client.
 */
package com.calnetra.transport.http;

import com.calnetra.client.envelope.SoapEnvelope;
import com.calnetra.transport.AsyncInvocation;
import com.calnetra.transport.HttpTransport;
import com.calnetra.transport.InvocationFactory;
import com.calnetra.transport.TypedInvocation;

public class DefaultInvocationFactory implements InvocationFactory {

	private HttpTransport transport;

	public DefaultInvocationFactory() {
		this(new ApacheHttpTransport());
	}

	/**
	 * The given transport is kept and handed to every invocation this factory creates.
	 */
	public DefaultInvocationFactory(HttpTransport transport) {
		this.transport = transport;
	}

	@Override
	public <ReturnType, SOAPFaultType> AsyncInvocation<ReturnType, SOAPFaultType> createInvocation(
			String endPoint, SoapEnvelope envelope, String soapAction, Class<ReturnType> returnType,
			Class<SOAPFaultType> faultType) {
		return new BaseInvocation<ReturnType, SOAPFaultType>(endPoint, envelope, soapAction, returnType, faultType,
				transport);
	}

	@Override
	public <ReturnType> TypedInvocation<ReturnType> createInvocation(String endPoint, SoapEnvelope envelope,
			String soapAction, Class<ReturnType> returnType) {
		return new SimpleInvocation<ReturnType>(endPoint, envelope, soapAction, returnType, transport);
	}
}
