package fi.iki.z7.core;

/**
 * Notified when the held record or its integer position changes.
 */
public interface RecordListener {

	public void onRecordChanged(final RecordHolder record);

	public void onPositionChanged(final int x, final int y);
}
