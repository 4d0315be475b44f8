package fi.iki.z7.tiira;

/**
 * Listener to upload actions for Tiira requests. 
 *
 */
public interface UploadListener {
	
	/**
	 * Called when upload progress is changed
	 * @param record_id Xema-database id for record upload
	 * @param progress New progress status
	 */
	public void onProgress(long record_id, int progress);
	
	/**
	 * Called when result from Tiira is received
	 * @param record_id Xema-database id for record upload
	 * @param submitResult Type for the result for the submit attempt
	 * @param errorMessage Possible error message
	 */
	public void onResult(long record_id, SubmitResult submitResult, String errorMessage);
	
	/**
	 * Tiira upload action is started
	 * @param record_id Xema-database id for record upload
	 * @param action_id Tiira action id for upload
	 */
	public void onMessage(long record_id, String action_id);
	
	/**
	 * Upload finished
	 * @param record_id Xema-database id for record upload
	 * @param submitResult Result of the upload
	 * @param errorMessage Possible error message
	 */
	public void onFinished(long record_id, SubmitResult submitResult, String errorMessage);

}
