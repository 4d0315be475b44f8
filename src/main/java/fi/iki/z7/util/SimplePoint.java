package fi.iki.z7.util;

/**
 * A plain double point for the SimpleCoordinateTransformer overloads.
 */
public class SimplePoint {
	public double x;
	public double y;

	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
