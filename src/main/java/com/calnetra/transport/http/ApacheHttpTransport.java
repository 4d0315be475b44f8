/*
 * Sends SOAP envelopes as HTTP POST requests through Apache HttpClient. send builds the request
 * with createPost and hands it to executePost. That runs the request on a client that getClient
 * creates on first use and reuses for every later call. The response body is buffered and returned
 * with its status code, whatever that code is, so judging success is left to the caller. The
 * protected create methods let a subclass change the client, the URL schemes or the request.
 */
package com.calnetra.transport.http;

import com.calnetra.client.envelope.SoapEnvelope;
import com.calnetra.transport.HttpTransport;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ApacheHttpTransport implements HttpTransport {

	/**
	 * Null until the first send; from then on this single client serves every request made through
	 * this transport.
	 */
	private HttpClient client;

	private HttpResponseData executePost(HttpPost post) throws IOException {
		HttpResponse response = getClient().execute(post);
		// BufferedHttpEntity holds the body in memory when the entity is not already repeatable,
		// so the returned stream can still be read after execute has finished.
		HttpEntity entity = new BufferedHttpEntity(response.getEntity());
		return new HttpResponseData(entity.getContent(), response.getStatusLine().getStatusCode());
	}

	private HttpClient getClient() {
		if (client == null) {
			client = createClient();
		}
		return client;
	}

	@Override
	public HttpResponseData send(SoapEnvelope envelope, String endpoint, String soapAction) throws IOException {
		return executePost(createPost(endpoint, envelope, soapAction));
	}
	
	protected HttpClient createClient() {
		HttpParams httpParameters = new BasicHttpParams();
		// Sets a connect timeout of 5000 ms and a read timeout of 20000 ms. A server that stays
		// silent for more than 20 s makes execute throw, and that failure reaches the caller as an
		// IOException.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);

		SchemeRegistry schemeRegistry = createSchemeRegistry();
		// A thread-safe connection manager lets the one shared client serve several invocations
		// whose background tasks run at the same time.
		ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
		return new DefaultHttpClient(connectionManager, httpParameters);
	}

	/**
	 * The body is encoded with the envelope's own encoding, which the header names, and an unknown
	 * encoding name throws UnsupportedEncodingException.
	 */
	protected HttpPost createPost(String endpoint, SoapEnvelope envelope, String soapAction)
			throws UnsupportedEncodingException {
		HttpPost post = new HttpPost(endpoint);
		post.setHeader("Content-type", "text/xml; charset=" + envelope.getEncoding());
		post.setHeader("SOAPAction", soapAction);
		post.setEntity(new StringEntity(envelope.toString(), envelope.getEncoding()));
		return post;
	}

	protected SchemeRegistry createSchemeRegistry() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Registers http on port 80 and https on port 443 with the default SSL socket factory;
		// URLs using any other scheme have no registered socket factory.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return schemeRegistry;
	}

}
