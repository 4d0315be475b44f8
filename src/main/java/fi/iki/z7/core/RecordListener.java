package fi.iki.z7.core;

/**
 * Receives the result of an import or update task and its progress in rows done and total.
 */
public interface RecordListener {

	public void onRecordChanged(final RecordHolder record);

	public void onPositionChanged(final int done, final int total);
}
