package com.calnetra.client.handler;

import com.calnetra.client.exception.SoapException;
import com.calnetra.transport.AsyncInvocation;

/**
 * Responsible for handling the result of a webservice call.
 */
public interface ResultHandler<ReturnType, SOAPFaultType> {

    /**
     * @param invocation
     */
    void handleResult(AsyncInvocation<ReturnType, SOAPFaultType> invocation);

    /**
     * @param invocation
     * @param exception
     */
    void handleFault(AsyncInvocation<ReturnType, SOAPFaultType> invocation, SoapException exception);
}
