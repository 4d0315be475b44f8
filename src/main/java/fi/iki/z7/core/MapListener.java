package fi.iki.z7.core;

/**
 * Receives map position changes as integer coordinates.
 */
public interface MapListener {
	/**
	 * Handles new coordinates.
	 *
	 * @param x
	 *            New x coordinate
	 * @param y
	 *            New y coordinate
	 */
	public void onMove(final int x, final int y);

	public void onReset();
}
