package fi.iki.z7.core;

import fi.iki.z7.tiira.SubmitResult;

/**
 * Results of the Tiira sign-in, upload and ad, told to the activity that started them.
 * A member that an activity does not need has an empty body here.
 */
public interface DialogListener {

	public default void onLoginResult(final SubmitResult result, final String saverName, final String faultText) {
	}

	public default void onDeviceOffline() {
	}

	public default void onExportResult(final SubmitResult result, final String message) {
	}

	public default void onAdLoaded() {
	}

	public default void onExportStarted() {
	}

	public default void onImportStarted() {
	}

	public default void onTiiraLoginProgress(final SubmitResult result, final String saverName) {
	}

	public default void onTiiraClosed() {
	}

	public default void onSaveCancelled() {
	}

	public default void onUploadCancelled() {
	}

	public default void onUploadWarning(final SubmitResult result, final String message, final String description) {
	}
}
