/*
 * Declares an axis-aligned rectangle that can be read as whole numbers or as doubles. It can be
 * reframed either from a centre and a size or from two opposite corners; GeomBounds implements it,
 * and CoordinateVector.getBounds returns one.
 */
package fi.belvotix.common.grt.geom;

public interface BoundingBox extends PlanarGeomShape {
	public double getCentreDblX();

	public double getCentreDblY();

	public int getCentreX();

	public int getCentreY();

	public double getDblHeight();

	public double getDblWidth();

	public int getHeight();

	public double getMaxDblX();

	public double getMaxDblY();

	public int getMaxX();

	public int getMaxY();

	public double getMinDblX();

	public double getMinDblY();

	public int getMinX();

	public int getMinY();

	public int getWidth();

	public void setFrame(double x, double y, double width, double height);

	public void setFrame(int x, int y, int width, int height);

	public void setFrameFromDiagonal(double x1, double y1, double x2, double y2);

	public void setFrameFromDiagonal(int x1, int y1, int x2, int y2);
}
