package fi.iki.z7.core;

/**
 * Receives the progress of an export task; onReset tells that the task has ended.
 */
public interface MapListener {
	/**
	 * Handles progress.
	 *
	 * @param done
	 *            Records handled so far
	 * @param total
	 *            Records in all
	 */
	public void onMove(final int done, final int total);

	public void onReset();
}
