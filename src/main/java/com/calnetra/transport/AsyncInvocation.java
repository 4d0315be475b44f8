/*
 * Contract for a call that is started by execute and reports to a registered handler, after which
 * its result or fault can be read.
 */
package com.calnetra.transport;

import com.calnetra.client.handler.ResultHandler;

public interface AsyncInvocation<ResultType, SOAPFaultType> {
	void execute();

	void setCallback(ResultHandler<ResultType, SOAPFaultType> resultHandler);

	ResultType getResult();

	SOAPFaultType getFault();
}
