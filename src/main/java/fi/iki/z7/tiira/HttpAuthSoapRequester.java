/*
 * Builds a SOAP HTTP transport whose client sends the given user name and password to one host and
 * port. The constructor creates a client, injects it into the parent's private client field by
 * reflection, and then registers the credentials on that same client.
 */
package fi.iki.z7.tiira;

import android.util.Log;

import com.calnetra.transport.http.ApacheHttpTransport;

import java.lang.reflect.Field;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpAuthSoapRequester extends ApacheHttpTransport {

	public HttpAuthSoapRequester(HttpHost host, String user, String pass) {
		super();
		try {
			HttpClient client = this.createClient();

			// Store the client into the transport's private field so that credentials can be set on it
			Field clientField = ApacheHttpTransport.class.getDeclaredField("client");
			clientField.setAccessible(true);
			clientField.set(this, client);
			Log.v("HttpAuthSoapRequester", "clientField accessible: "
					+ clientField.isAccessible());
			// The cast expects createClient to have returned a DefaultHttpClient, the type whose
			// getCredentialsProvider is used below.
			DefaultHttpClient defaultClient = (DefaultHttpClient) clientField
					.get(this);
			Log.v("HttpAuthSoapRequester", "client: " + defaultClient);

			// Httppassword
			defaultClient.getCredentialsProvider().setCredentials(
					new AuthScope(host.getHostName(), host.getPort()),
					new UsernamePasswordCredentials(user, pass));
		} catch (SecurityException e) {
			// Reflection failures are logged and swallowed, so the object is still built, but its
			// client may then carry no credentials.
			Log.v("HttpAuthSoapRequester", "SecurityException");
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			Log.v("HttpAuthSoapRequester", "NoSuchFieldException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Log.v("HttpAuthSoapRequester", "IllegalArgumentException");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.v("HttpAuthSoapRequester", "IllegalAccessException");
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.v("HttpAuthSoapRequester", "NullPointerException");
			e.printStackTrace();
		}

	}

}
