/*
 * Callback that receives a converted coordinate string together with its conversion direction.
 */
package fi.iki.z7.core;

public interface CoordinateListener {
	public void onConverted(CoordinateDirection dir, String coords);
}
