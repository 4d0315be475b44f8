package com.calnetra.client.handler.impl;

import com.calnetra.client.exception.SoapException;
import com.calnetra.client.handler.ResultHandler;
import com.calnetra.transport.AsyncInvocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage a list of ResultHandlers and dispatch overall invocation result to all of them.
 */
public class ResultDispatcher<TypeToReturn, SOAPFaultType> {

    /**
     * Listeners are called in registration order; a listener added twice is called twice.
     */
    private List<ResultHandler<TypeToReturn, SOAPFaultType>> listeners = new ArrayList<ResultHandler<TypeToReturn, SOAPFaultType>>();

    /**
     * Register a listener with the handler.
     * @param listener the listener to add.
     */
    public void addListener(ResultHandler<TypeToReturn, SOAPFaultType> listener) {
        this.listeners.add(listener);
    }

    /**
     * Pass a successful invocation to all listeners.
     */
    public void dispatchResult(AsyncInvocation<TypeToReturn, SOAPFaultType> invocation) {
        for (ResultHandler<TypeToReturn, SOAPFaultType> listener : this.listeners) {
            listener.handleResult(invocation);
        }
    }

    public void dispatchFault(AsyncInvocation<TypeToReturn, SOAPFaultType> invocation, final SoapException exception) {
        // A listener that throws stops delivery to every listener registered after it.
        for (ResultHandler<TypeToReturn, SOAPFaultType> listener : this.listeners) {
            listener.handleFault(invocation, exception);
        }
    }
}
