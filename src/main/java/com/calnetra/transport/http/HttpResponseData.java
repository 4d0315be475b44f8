/*
 * Pairs an HTTP response body, kept as a stream rather than bytes, with its status code, so it can
 * be read only once.
 */
package com.calnetra.transport.http;

import java.io.InputStream;

public class HttpResponseData {

	private InputStream content;
	private int statusCode;

	public HttpResponseData(InputStream content, int statusCode) {
		this.content = content;
		this.statusCode = statusCode;
	}

	public InputStream getContent() {
		return content;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
}
