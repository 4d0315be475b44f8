/*
 * Turns the asynchronous outcome of one lataaHavaintoRivi upload into UploadListener calls tagged
 * with the observation id. A reply's number goes to onProgress, and every failure ends with
 * onFinished. A SoapFault is sorted by its detail reason and faultstring, and a failure without
 * one is sorted by the exception message.
 */
package fi.iki.z7.core.tiira.soap;

import android.util.Log;

import com.calnetra.client.exception.SoapException;
import com.calnetra.client.handler.ResultHandler;
import com.calnetra.transport.AsyncInvocation;

import fi.iki.z7.tiira.SubmitResult;
import fi.iki.z7.tiira.UploadListener;

public class LataaHavaintoRiviObserver implements ResultHandler<LataaHavaintoRiviResponse, SoapFault> {

	private long observationId = -1;
	private UploadListener listener;

	public LataaHavaintoRiviObserver(UploadListener listener) {
		this.listener = listener;
	}

	public void setObservationId(long id) {
		observationId = id;
	}

	@Override
	public void handleResult(AsyncInvocation<LataaHavaintoRiviResponse, SoapFault> asyncInvocation) {

		// No listener call happens when the reply maps to no result object.
		if (asyncInvocation.getResult() != null) {
			listener.onProgress(observationId, asyncInvocation.getResult().getResult());
		}
	}

	@Override
	public void handleFault(AsyncInvocation<LataaHavaintoRiviResponse, SoapFault> asyncInvocation, SoapException soapException) {

		SoapFault fault = asyncInvocation.getFault();

		if (fault != null) {
			// A fault without detail/error/reason is told apart by its faultstring alone.
			String reason = fault.getReason() != null ? fault.getReason() : "";

			// Order matters: the exact, case-insensitive match is tried before the substring
			// matches, and the first hit decides the result.
			if (reason.equalsIgnoreCase("CSV-tiedoston rivin tallennus ei onnistunut")) {

				listener.onFinished(observationId, SubmitResult.DATA_FAIL, null);

			} else if (reason.contains("ei ole oikeutta ladata havaintoja")) {

				listener.onFinished(observationId, SubmitResult.NO_UPLOAD, null);

			} else if (reason.contains("tunnus on virheellinen")
					|| fault.getFaultString().contains("autentikointivirhe")) {

				listener.onFinished(observationId, SubmitResult.WRONG_CREDIENTALS, null);

			} else {

				Log.v("LataaHavaintoRiviObserver", "Virhe: "+fault.getFaultString());

				// Sends the raw reason, so the text is null when the fault lacked a detail reason.
				listener.onFinished(observationId, SubmitResult.ERRORTEXT, fault.getReason());
			}

		} else {

			// tiira palauttaa 401 jos palvelimen autentikointi epäonnistunut
			if (soapException.getMessage().contains("error code  401")) {

				listener.onFinished(observationId, SubmitResult.WRONG_SERVERCREDIENTALS, null);
			} else {

				listener.onFinished(observationId, SubmitResult.UNKNOWN, null);
			}
		}
	}
}
