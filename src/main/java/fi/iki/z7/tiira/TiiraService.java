/*
 * Sends the app's requests to the SOAP server: user login, whole-observation and row uploads, and
 * ad loading. Each request method first builds the server setup from saved settings if none exists
 * yet. It then checks connectivity and, except for ad loading, tells the activity when the device
 * is offline. Requests carry the app key, the user name and a checksum computed from the password
 * hash and the same fields sent in the body, and they run asynchronously. Login outcomes reach the
 * activity as a DialogListener; upload outcomes reach the UploadListener through a per-request
 * observer that is given the observation id.
 */
package fi.iki.z7.tiira;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageView;

import com.calnetra.client.exception.SoapException;
import com.calnetra.client.handler.ResultHandler;
import com.calnetra.transport.AsyncInvocation;
import com.calnetra.transport.InvocationFactory;
import com.calnetra.transport.TypedInvocation;
import com.calnetra.transport.http.DefaultInvocationFactory;

import fi.iki.z7.core.AdLoader;
import fi.iki.z7.core.DialogListener;
import fi.iki.z7.core.tiira.soap.KukaOlenRequest;
import fi.iki.z7.core.tiira.soap.KukaOlenResponse;
import fi.iki.z7.core.tiira.soap.LataaHavaintoObserver;
import fi.iki.z7.core.tiira.soap.LataaHavaintoRequest;
import fi.iki.z7.core.tiira.soap.LataaHavaintoResponse;
import fi.iki.z7.core.tiira.soap.LataaHavaintoRiviObserver;
import fi.iki.z7.core.tiira.soap.LataaHavaintoRiviRequest;
import fi.iki.z7.core.tiira.soap.LataaHavaintoRiviResponse;
import fi.iki.z7.core.tiira.soap.SoapFault;

import java.net.URI;
import java.util.HashMap;
import java.util.TreeMap;

import org.apache.http.HttpHost;

public class TiiraService {
	/**
	 * Full name from the last successful login; null until then.
	 */
	private String loggedInUser;
	private String username;
	private String passwordHash;
	private UploadListener listener;
	/**
	 * Null until configureServer runs. Every method that sends a request checks it, so setup
	 * happens once per instance and later settings changes are not picked up by SOAP calls.
	 */
	private InvocationFactory requestFactory = null;
	private ResultHandler<KukaOlenResponse, com.calnetra.fault.SoapFault> callback = null;
	private Activity activity;
	private HttpHost host = null;
	private HttpAuthSoapRequester credentials = null;
	private String serverUrl = null;
	private String adUrl = null;
	private String appKey = null;

	/**
	 * The activity must implement DialogListener, because login results and offline notices are
	 * delivered by casting it; otherwise those calls throw ClassCastException.
	 */
	public TiiraService(Activity activity, String userName, String pwdHash) {

		this.activity = activity;
		username = userName;
		passwordHash = pwdHash;
	}

	private void loginSucceeded(String fullname) {
		Log.v("TiiraServiceTester", "loginSucceeded, user's name: " + fullname);
		loggedInUser = fullname;
		((DialogListener) activity).onLoginResult(SubmitResult.OK, loggedInUser, null);
	}

	private void configureServer() {
		SharedPreferences settings = activity.getBaseContext().
				getSharedPreferences("appSettings", Context.MODE_PRIVATE);

		// Index 0 selects production, 1 test and 2 dev; the debug flag picks the debug endpoint of
		// the chosen environment.
		int tiiraServerIndex = settings.getInt("tiiraServer", 0);
		boolean debugMode = settings.getBoolean("tiiraDebugMode", false);

		switch (tiiraServerIndex) {
			case 1:
				host = new HttpHost(ServerAddress.TEST_HOST_ADDRESS.getValue());

				if (debugMode) {

					serverUrl = ServerAddress.TEST_SERVER_ADDRESS_DEBUG.getValue();

				} else {

					serverUrl = ServerAddress.TEST_SERVER_ADDRESS.getValue();
				}

				adUrl = ServerAddress.TEST_AD_ADDRESS.getValue();
				appKey = ServerAddress.TEST_SOVELLUSAVAIN_KEY.getValue();

				break;

			case 2:
				host = new HttpHost(ServerAddress.DEV_HOST_ADDRESS.getValue());

				if (debugMode) {

					serverUrl = ServerAddress.DEV_SERVER_ADDRESS_DEBUG.getValue();

				} else {

					serverUrl = ServerAddress.DEV_SERVER_ADDRESS.getValue();
				}

				adUrl = ServerAddress.DEV_AD_ADDRESS.getValue();
				appKey = ServerAddress.DEV_SOVELLUSAVAIN_KEY.getValue();

				break;

			case 0:
				host = new HttpHost(ServerAddress.PROD_HOST_ADDRESS.getValue());

				if (debugMode) {

					serverUrl = ServerAddress.PROD_SERVER_ADDRESS_DEBUG.getValue();

				} else {

					serverUrl = ServerAddress.PROD_SERVER_ADDRESS.getValue();
				}

				adUrl = ServerAddress.PROD_AD_ADDRESS.getValue();
				appKey = ServerAddress.PROD_SOVELLUSAVAIN_KEY.getValue();

				break;
		}

		// A set address, e.g. "http://127.0.0.1:8089", replaces the scheme and host of both URLs.
		String serverAddress = settings.getString("tiiraServerAddress", "");
		if (serverAddress.length() > 0) {
			// Only the host name is kept here, so a port given in the override is not part of this
			// HttpHost.
			host = new HttpHost(URI.create(serverAddress).getHost());
			serverUrl = serverAddress + serverUrl.substring(serverUrl.indexOf('/', "https://".length()));
			adUrl = serverAddress + adUrl.substring(adUrl.indexOf('/', "https://".length()));
		}

		Log.v("uusi hosti", "uusi hosti: " + host.toString());

		// HTTP-level server credentials, separate from the user's login; both are empty when
		// unset.
		String tiiraServerUserName = settings.getString("tiiraServerUserName", "");
		String tiiraServerPassword = settings.getString("tiiraServerPassword", "");

		credentials = new HttpAuthSoapRequester(host, tiiraServerUserName, tiiraServerPassword);
		requestFactory = new DefaultInvocationFactory(credentials);
	}

	private void loginFailed(String fault) {
		Log.v("TiiraServiceTester", "loginFailed, error: " + fault);
		((DialogListener) activity).onLoginResult(SubmitResult.WRONG_CREDIENTALS, null, fault);
	}

	private void serverLoginFailed() {
		Log.v("TiiraServiceTester", "serverLoginFailed");
		((DialogListener) activity).onLoginResult(SubmitResult.WRONG_SERVERCREDIENTALS, null, null);
	}

	private void deviceOffline() {
		Log.v("TiiraServiceTester", "Device offline!!");
		((DialogListener) activity).onDeviceOffline();
	}

	/**
	 * Reports true if any known network is connected or connecting, which does not show whether
	 * the server is reachable.
	 */
	private boolean isNetworkAvailable() {

		ConnectivityManager conman = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infoAvailableNetworks = conman.getAllNetworkInfo();

		for (NetworkInfo network : infoAvailableNetworks) {

			if (network.isConnectedOrConnecting()) {

				return true;
			}
		}

		return false;
	}

	public void login() {

		if (requestFactory == null) {
			configureServer();
		}

		if (!isNetworkAvailable()) {

			deviceOffline();

		} else {

			// Login sends no data fields, so the checksum is computed over the password hash and
			// an empty map.
			HashMap<String, String> params = new HashMap<String, String>();
			String checksum = TiiraChecksumCalculator.checksum(passwordHash, params);

			TypedInvocation<KukaOlenResponse> invoke =
					requestFactory.createInvocation(serverUrl,
							new KukaOlenRequest(username, checksum, appKey),
							"kukaOlen", KukaOlenResponse.class);

			callback = new ResultHandler<KukaOlenResponse, com.calnetra.fault.SoapFault>() {
				@Override
				public void handleResult(AsyncInvocation<KukaOlenResponse, com.calnetra.fault.SoapFault> asyncInvocation) {

					Log.v("TiiraServiceHelper", "onCompletion" + asyncInvocation.getResult());

					// A reply with no result object reaches neither loginSucceeded nor
					// loginFailed, so the activity hears nothing.
					if (asyncInvocation.getResult() != null) {
						final String fullName = asyncInvocation.getResult().getFullName();

						loginSucceeded(fullName);
					}
				}

				@Override
				public void handleFault(AsyncInvocation<KukaOlenResponse, com.calnetra.fault.SoapFault> asyncInvocation, SoapException soapException) {

					Log.e("EXCEPTIOONI message", soapException.getMessage(), soapException);

					// A message containing "error code  401" (two spaces) is reported as a
					// server-credential failure, and this check runs before any SOAP fault is
					// examined.
					if (soapException.getMessage().contains("error code  401")) {

						Log.v("EXCEPTIOONI message", "401!!!!!");

						serverLoginFailed();

					} else {

						com.calnetra.fault.SoapFault fault = asyncInvocation.getFault();

						if (fault != null) {
							Log.e("EXCEPTIOONI", "fault actor: " + fault.getFaultActor());
							Log.e("EXCEPTIOONI", "fault code: " + fault.getFaultCode());
							Log.e("EXCEPTIOONI", "fault string: " + fault.getFaultString());

							// The faultstring becomes the error text passed to onLoginResult; it
							// is null when no fault was parsed.
							loginFailed(fault.getFaultString());
						} else {
							loginFailed(null);
						}
					}
				}
			};

			invoke.setCallback(callback);
			invoke.execute();
		}
	}

	public void loadAd(final ImageView adView) {

		Log.v("TiiraServiceHelper", "getAd");

		if (this.requestFactory == null) {
			Log.v("TiiraServiceHelper", "requestFactory_auth = null");
			configureServer();
		}

		// Unlike the other requests, loadAd returns quietly when offline without telling the
		// activity.
		if (!this.isNetworkAvailable()) {
			return;
		}

		// Server credentials are reread from settings on each call, unlike SOAP requests, which
		// use the values read once in configureServer.
		SharedPreferences settings = activity.getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		String tiiraServerUserName = settings.getString("tiiraServerUserName", "");
		String tiiraServerPassword = settings.getString("tiiraServerPassword", "");

		AdLoader task = new AdLoader(activity, tiiraServerUserName, tiiraServerPassword);
		task.load(adUrl, adView);
	}

	/**
	 * Observers capture the listener when an upload starts, so set it before uploading; a later
	 * change affects only later uploads.
	 */
	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	public void uploadObservation(TreeMap<String, String> params, long observationId) {
		if (requestFactory == null) {
			configureServer();
		}
		if (!this.isNetworkAvailable()) {
			deviceOffline();
		} else {
			// The checksum covers the same params placed in the request body, so params must not
			// change between these two steps.
			String checksum = TiiraChecksumCalculator.checksum(passwordHash, params);

			// Passing this package's SoapFault class lets faults expose the detail reason that the
			// observer matches on.
			AsyncInvocation<LataaHavaintoResponse, SoapFault> invocation = requestFactory.createInvocation(serverUrl,
					new LataaHavaintoRequest(params, username, checksum, appKey), "lataaHavainto",
					LataaHavaintoResponse.class, SoapFault.class);

			Log.v("LAtaa havainto", "id: " + observationId);
			LataaHavaintoObserver invocationObserver
					= new LataaHavaintoObserver(listener);
			// The id is set before execute so that any callback already reports the right
			// observation.
			invocationObserver.setObservationId(observationId);
			invocation.setCallback(invocationObserver);
			invocation.execute();
		}
	}

	/**
	 * Same flow as uploadObservation, but success goes to onProgress and failures go to onFinished.
	 */
	public void uploadObservationRow(TreeMap<String, String> params, long observationId) {
		if (requestFactory == null) {
			configureServer();
		}
		if (!this.isNetworkAvailable()) {
			deviceOffline();
		} else {
			String checksum = TiiraChecksumCalculator.checksum(passwordHash, params);

			AsyncInvocation<LataaHavaintoRiviResponse, SoapFault> invocation = requestFactory.createInvocation(serverUrl,
					new LataaHavaintoRiviRequest(params, username, checksum, appKey), "lataaHavaintoRivi",
					LataaHavaintoRiviResponse.class, SoapFault.class);

			// The reply is parsed to an int for onProgress, so a non-numeric reply throws inside
			// the observer.
			LataaHavaintoRiviObserver invocationObserver
					= new LataaHavaintoRiviObserver(listener);
			invocationObserver.setObservationId(observationId);
			invocation.setCallback(invocationObserver);
			Log.v("JOO", "observer rekisteroity");

			invocation.execute();
		}
	}
}
