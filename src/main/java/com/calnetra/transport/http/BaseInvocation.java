/*
 * Runs one SOAP call on an Android AsyncTask. execute creates a SoapTask whose background step
 * sends the envelope through the HttpTransport. It then reads the status code: a 200 body becomes
 * the result, a 500 body becomes the fault, and every failure is recorded as a SoapException.
 * onPostExecute then stores the result and notifies the handlers held by the ResultDispatcher. The
 * background step and onPostExecute share the enclosing fields (error, fault, running, completed,
 * result), so values written during the request are the ones handlers see on completion.
 */
package com.calnetra.transport.http;

import android.os.AsyncTask;

import com.calnetra.client.handler.ResultHandler;
import com.calnetra.client.handler.impl.ResultDispatcher;
import com.calnetra.client.envelope.SoapEnvelope;
import com.calnetra.client.exception.SoapException;
import com.calnetra.client.exception.XmlException;
import com.calnetra.client.parser.ResponseParser;
import com.calnetra.client.parse.xml.XmlParser;
import com.calnetra.transport.AsyncInvocation;
import com.calnetra.transport.HttpTransport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class BaseInvocation<ResultType, SOAPFaultType> implements AsyncInvocation<ResultType, SOAPFaultType> {

    /**
     * Being a non-static inner class, the task reads and writes the enclosing invocation's fields
     * directly. Its type parameter only fixes the progress type, and the task never publishes
     * progress.
     */
    protected class SoapTask<ProgressReportObject> extends AsyncTask<Void, ProgressReportObject, ResultType> {

        /**
         * A new XmlParser bound to faultType is built for each 500 response.
         */
        private SOAPFaultType parseFault(InputStream input) throws XmlException {
            return new XmlParser<SOAPFaultType>(faultType).parse(input);
        }

        /**
         * Returns a parsed object only when the status is 200 and the body parses; every other
         * path returns null. For example, a 404 response leaves fault null, sets error to a
         * SoapException naming 404, and returns null.
         */
        protected ResultType executeRequest(final Void... params) {
            running = true;
            // The error and fault of an earlier run must not be told for this one.
            error = null;
            fault = null;
            HttpResponseData responseData = null;
            try {
                // A task cancelled before this point sends nothing, so responseData stays null and
                // the method returns null with no error recorded.
                if (!this.isCancelled()) {
                    responseData = sendRequest();
                }
            } catch (IOException ex) {
                reportError(new SoapException(ex));
                return null;
            }

            if (responseData != null) {
                InputStream input = responseData.getContent();
                if (logging) {
                    // Read the whole response so its text can be kept, then parse from a copy
                    Scanner scanner = new Scanner(input).useDelimiter("\\A");
                    // An empty body has no token; input stays the drained stream, and responseBody
                    // keeps whatever it held before.
                    if (scanner.hasNext()) {
                        responseBody = scanner.next();
                        input = new ByteArrayInputStream(responseBody.getBytes());
                    }
                    scanner.close();
                }
                if (responseData.getStatusCode() == 200) {
                    try {
                        return getParser().parse(input);
                    } catch (XmlException exception) {
                        reportError(new SoapException(exception));
                        return null;
                    }
                } else if (responseData.getStatusCode() == 500) {
                    String errorMessage = null;
                    try {
                        fault = parseFault(input);
                        // The fault parser may return null without throwing, which yields the
                        // "could not be parsed" message instead of the fault's text.
                        if (fault != null) {
                            errorMessage = "Request returned with error code 500. SOAPFault: " + fault.toString();
                        } else {
                            errorMessage = "Request returned with error code 500. No returned soapfault could be parsed.";
                        }
                        reportError(new SoapException(errorMessage));
                        return null;
                    } catch (XmlException exception) {
                        reportError(new SoapException(
                                "Request returned with error code 500. No returned soapfault could be parsed.",
                                exception));
                        return null;
                    }
                } else {
                    reportError(new SoapException("Request returned with error code  " + responseData.getStatusCode()));
                    return null;
                }
            }
            // Reached only when the task was cancelled before sending.
            return null;
        }

        /**
         * Only records the error; handlers hear of it later, when onPostExecute runs.
         */
        protected void reportError(SoapException error) {
            BaseInvocation.this.error = error;
        }

        @Override
        protected ResultType doInBackground(Void... params) {
            return executeRequest(params);
        }

        @Override
        protected void onPostExecute(final ResultType result) {
            completed = true;
            running = false;
            if (error != null) {
                listeners.dispatchFault(BaseInvocation.this, error);
            }

            BaseInvocation.this.result = result;
            listeners.dispatchResult(BaseInvocation.this);
        }
    }

    /**
     * Protected, so invocations come from DefaultInvocationFactory, from subclasses or from this
     * package.
     */
    protected BaseInvocation(String endPoint, SoapEnvelope envelope, String soapAction,
            ResponseParser<ResultType> parser, Class<SOAPFaultType> faultType, HttpTransport transport) {
        this.parser = parser;
        this.endpoint = endPoint;
        this.request = envelope;
        this.soapAction = soapAction;
        this.faultType = faultType;
        this.transport = transport;

    }

    /**
     * Convenience form that parses 200 responses with an XmlParser bound to the result class.
     */
    protected BaseInvocation(String endPoint, SoapEnvelope envelope, String soapAction, Class<ResultType> type,
            Class<SOAPFaultType> faultType, HttpTransport transport) {
        this(endPoint, envelope, soapAction, new XmlParser<ResultType>(type), faultType, transport);
    }

    private HttpTransport transport;
    /**
     * Receives the handlers given to setCallback and is the only route by which completion is
     * reported.
     */
    private ResultDispatcher<ResultType, SOAPFaultType> listeners = new ResultDispatcher<ResultType, SOAPFaultType>();
    private SoapTask<?> task = null;
    private String endpoint;
    private SoapEnvelope request;
    private boolean completed = false;
    private boolean running = false;
    /**
     * Reset to null at the start of each run and set by reportError; onPostExecute checks it to
     * decide whether to dispatch a fault.
     */
    private SoapException error = null;
    private ResponseParser<ResultType> parser;
    private String soapAction;

    private Class<SOAPFaultType> faultType;
    private ResultType result;
    private SOAPFaultType fault;
    /**
     * When true, the request text and the full response text are kept in requestDump and
     * responseBody.
     */
    private boolean logging = false;
    private String responseBody;
    private String requestDump;

    @Override
    public void execute() {
        // A new task is built on every call because an AsyncTask instance can execute only once.
        // Calling execute twice runs two requests that write to the same fields.
        createTask().execute();
    }

    @Override
    public void setCallback(ResultHandler<ResultType, SOAPFaultType> resultHandler) {
        // Passes the handler to the dispatcher that onPostExecute notifies, so it must be set
        // before the task completes to hear about this run.
        this.listeners.addListener(resultHandler);
    }

    /**
     * Protected hook that lets a subclass supply a different task.
     */
    protected AsyncTask<Void, ?, ResultType> createTask() {
        return new SoapTask<Void>();
    }

    /**
     * Called from the background thread by executeRequest; when logging is on, the request text is
     * captured before sending.
     */
    protected HttpResponseData sendRequest() throws IOException {
        if (logging) {
            requestDump = request.toString();
        }
        return transport.send(request, endpoint, soapAction);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        BaseInvocation other = (BaseInvocation) obj;
        if (error == null) {
            if (other.error != null) {
                return false;
            }
        } else if (!error.equals(other.error)) {
            return false;
        }
        if (completed != other.completed) {
            return false;
        }
        if (task == null) {
            if (other.task != null) {
                return false;
            }
        } else if (!task.equals(other.task)) {
            return false;
        }
        if (running != other.running) {
            return false;
        }
        if (parser == null) {
            if (other.parser != null) {
                return false;
            }
        } else if (!parser.equals(other.parser)) {
            return false;
        }
        if (listeners == null) {
            if (other.listeners != null) {
                return false;
            }
        } else if (!listeners.equals(other.listeners)) {
            return false;
        }
        if (result == null) {
            if (other.result != null) {
                return false;
            }
        } else if (!result.equals(other.result)) {
            return false;
        }
        if (request == null) {
            if (other.request != null) {
                return false;
            }
        } else if (!request.equals(other.request)) {
            return false;
        }
        if (transport == null) {
            if (other.transport != null) {
                return false;
            }
        } else if (!transport.equals(other.transport)) {
            return false;
        }
        if (endpoint == null) {
            if (other.endpoint != null) {
                return false;
            }
        } else if (!endpoint.equals(other.endpoint)) {
            return false;
        }
        return true;
    }

    @Override
    public ResultType getResult() {
        return result;
    }

    @Override
    public SOAPFaultType getFault() {
        return fault;
    }

    protected ResponseParser<ResultType> getParser() {
        return parser;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (error == null ? 0 : error.hashCode());
        result = prime * result + (completed ? 1231 : 1237);
        result = prime * result + (task == null ? 0 : task.hashCode());
        result = prime * result + (running ? 1231 : 1237);
        result = prime * result + (parser == null ? 0 : parser.hashCode());
        result = prime * result + (listeners == null ? 0 : listeners.hashCode());
        result = prime * result + (this.result == null ? 0 : this.result.hashCode());
        result = prime * result + (request == null ? 0 : request.hashCode());
        result = prime * result + (transport == null ? 0 : transport.hashCode());
        result = prime * result + (endpoint == null ? 0 : endpoint.hashCode());
        return result;
    }

}
