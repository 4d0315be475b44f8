package com.calnetra.transport;

import com.calnetra.fault.SoapFault;

/**
 * An invocation that provides a fault object of type <code>SoapFault</code> when the service reports a SOAP fault.
 * @param <ResultType> the type of the expected return object
 */
public interface TypedInvocation<ResultType> extends AsyncInvocation<ResultType, SoapFault> {

}
