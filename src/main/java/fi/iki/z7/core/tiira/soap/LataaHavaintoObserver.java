/*
 * Turns the asynchronous outcome of one lataaHavainto upload into UploadListener calls tagged with
 * the observation id. A reply's text goes to onMessage. A SOAP fault is sorted into a SubmitResult
 * by its detail reason and faultstring, and a failure without a parsed fault is sorted by the 401
 * text in the exception message.
 */
package fi.iki.z7.core.tiira.soap;

import android.util.Log;

import com.calnetra.client.exception.SoapException;
import com.calnetra.client.handler.ResultHandler;
import com.calnetra.transport.AsyncInvocation;

import fi.iki.z7.tiira.SubmitResult;
import fi.iki.z7.tiira.UploadListener;

public class LataaHavaintoObserver implements ResultHandler<LataaHavaintoResponse, SoapFault> {

	private long observationId = -1;
	private UploadListener listener;

	public LataaHavaintoObserver(UploadListener listener) {
		this.listener = listener;
	}

	public void setObservationId(long id) {
		observationId = id;
	}

	@Override
	public void handleResult(AsyncInvocation<LataaHavaintoResponse, SoapFault> asyncInvocation) {

		// A reply that maps to no result object triggers no listener call at all.
		if (asyncInvocation.getResult() != null) {
			listener.onMessage(observationId, asyncInvocation.getResult().getResult());
		}
	}

	@Override
	public void handleFault(AsyncInvocation<LataaHavaintoResponse, SoapFault> asyncInvocation, SoapException soapException) {

		SoapFault fault = asyncInvocation.getFault();

		if (fault != null) {
			// A fault without detail/error/reason is told apart by its faultstring alone.
			String reason = fault.getReason() != null ? fault.getReason() : "";
			Log.v("LataaHavaintoObserver", "faultstring" + fault.getFaultString());
			Log.v("LataaHavaintoObserver", "reason" + fault.getReason());

			// Checks run in this order: the exact, case-insensitive match first, then the
			// substring matches, so a reason fitting several texts gets the earliest result.
			if (reason.equalsIgnoreCase("CSV-tiedoston rivin tallennus ei onnistunut")) {

				listener.onResult(observationId, SubmitResult.DATA_FAIL, null);

			} else if (reason.contains("ei ole oikeutta ladata havaintoja")) {

				listener.onResult(observationId, SubmitResult.NO_UPLOAD, null);

			} else if (reason.contains("tunnus on virheellinen")
					|| fault.getFaultString().contains("autentikointivirhe")) {

				listener.onResult(observationId, SubmitResult.WRONG_CREDIENTALS, null);

			} else {

				// Passes the raw reason, which is null when the fault had no detail reason, not
				// the empty substitute.
				listener.onResult(observationId, SubmitResult.ERRORTEXT, fault.getReason());
			}

		} else {

			if (soapException.getMessage().contains("error code  401")) {

				listener.onResult(observationId, SubmitResult.WRONG_SERVERCREDIENTALS, null);
			} else {

				listener.onResult(observationId, SubmitResult.UNKNOWN, null);
			}

		}
	}
}
