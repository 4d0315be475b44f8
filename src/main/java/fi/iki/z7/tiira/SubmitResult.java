package fi.iki.z7.tiira;

/**
 * Enumerator for different possible results of upload attempts to Tiira 
 *
 */
public enum SubmitResult {
	/**
	 * Data successfully uploaded to Tiira
	 */
	OK,
	
	/**
	 * Wrong credentials given by user
	 */
	WRONG_CREDIENTALS,
	
	/**
	 * Wrong credentials given by application 
	 */
	WRONG_SERVERCREDIENTALS,

	/**
	 * The user has no rights to upload data to Tiira
	 */
	NO_UPLOAD,
	
	/**
	 * Data upload was not able to complete for an unknown reason
	 */
	UNKNOWN,
	
	/**
	 * Data upload was not able to complete because of the data
	 */
	DATA_FAIL,

	/**
	 * Error message from Tiira
	 */
	ERRORTEXT,

	/**
	 * Not able to complete request due to lack of connectivity
	 */
	NO_CONNECTION;
}
