/*
 * Axis-aligned rectangle whose corners live in the min and max Coordinates inherited from
 * GeomExtents, with z always 0. Each constructor and setFrame overload goes through init, which
 * replaces both corners and makes the box int or double according to the overload chosen. The add
 * methods instead grow the existing corners in place. Containment and intersection tests are
 * strict, so shared edges count as outside.
 */
package fi.belvotix.common.grt.geom;

import java.util.Enumeration;

public class GeomBounds extends GeomExtents implements BoundingBox {

	public GeomBounds() {
		super();
		setFrame(0, 0, 0, 0);
	}

	public GeomBounds(double x, double y, double width, double height) {
		super();
		setFrame(x, y, width, height);
	}

	public GeomBounds(int x, int y, int width, int height) {
		super();
		setFrame(x, y, width, height);
	}

	/**
	 * An empty vector gives a zero-size int box at the origin; otherwise the vector's single type
	 * decides whether elements are cast to Coordinate3D or Coordinate3Dbl and scanned for their
	 * extremes.
	 */
	public GeomBounds(CoordinateVector points) {
		super();
		Enumeration<?> vecEle;

		vecEle = points.elements();
		if (points.size() == 0) {
			setFrame(0, 0, 0, 0);
		} else if (points.getCoordinateType() == Coordinate.TYPE_INTEGER) {
			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
			Coordinate3D c3d;
			while (vecEle.hasMoreElements()) {
				c3d = (Coordinate3D) vecEle.nextElement();
				if (c3d.x < minX) {
					minX = c3d.x;
				}
				if (c3d.x > maxX) {
					maxX = c3d.x;
				}
				if (c3d.y < minY) {
					minY = c3d.y;
				}
				if (c3d.y > maxY) {
					maxY = c3d.y;
				}
			}
			setFrameFromDiagonal(minX, minY, maxX, maxY);
		} else {
			double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
			double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
			Coordinate3Dbl c3d;
			while (vecEle.hasMoreElements()) {
				c3d = (Coordinate3Dbl) vecEle.nextElement();
				if (c3d.x < minX) {
					minX = c3d.x;
				}
				if (c3d.x > maxX) {
					maxX = c3d.x;
				}
				if (c3d.y < minY) {
					minY = c3d.y;
				}
				if (c3d.y > maxY) {
					maxY = c3d.y;
				}
			}
			setFrameFromDiagonal(minX, minY, maxX, maxY);
		}
	}

	/**
	 * Widens the box to take in the point, so (0,0)-(10,10) plus (15,-3) becomes (0,-3)-(15,10);
	 * on an int box the setters round the double values.
	 */
	public void add(double x, double y) {
		if (x < min.getDblX())
			min.setDblX(x);
		if (x > max.getDblX())
			max.setDblX(x);
		if (y < min.getDblY())
			min.setDblY(y);
		if (y > max.getDblY())
			max.setDblY(y);
	}

	public void add(int x, int y) {
		if (x < min.getX())
			min.setX(x);
		if (x > max.getX())
			max.setX(x);
		if (y < min.getY())
			min.setY(y);
		if (y > max.getY())
			max.setY(y);
	}

	/**
	 * Chooses the overload by the point's type, not by the box's.
	 */
	public void add(Coordinate c) {
		if (c.getCoordinateType() == Coordinate.TYPE_INTEGER) {
			add(c.getX(), c.getY());
		} else {
			add(c.getDblX(), c.getDblY());
		}
	}

	/**
	 * Bounds are exclusive: on (0,0)-(10,10), (5,5) is inside but (0,5) is not.
	 */
	public boolean contains(double x, double y) {
		return min.getDblX() < x && x < max.getDblX() && min.getDblY() < y
				&& y < max.getDblY();
	}

	public boolean contains(int x, int y) {
		if (coordType == Coordinate.TYPE_INTEGER)
			return min.getX() < x && x < max.getX() && min.getY() < y
					&& y < max.getY();
		else
			return contains((double) x, (double) y);
	}

	/**
	 * Strict on all four sides, so a box does not contain an equal copy of itself.
	 */
	public boolean contains(BoundingBox obj) {
		return min.getDblX() < obj.getMinDblX()
				&& obj.getMaxDblX() < max.getDblX()
				&& min.getDblY() < obj.getMinDblY()
				&& obj.getMaxDblY() < max.getDblY();
	}

	/**
	 * Integer comparison is used only when both the point and the box are int; if either is
	 * double, the double test is used.
	 */
	public boolean contains(Coordinate c) {
		if (c.getCoordinateType() == Coordinate.TYPE_INTEGER
				&& coordType == Coordinate.TYPE_INTEGER) {
			return contains(c.getX(), c.getY());
		} else {
			return contains(c.getDblX(), c.getDblY());
		}
	}

	public double getCentreDblX() {
		return min.getDblX() + getDblWidth() / 2.0;
	}

	public double getCentreDblY() {
		return min.getDblY() + getDblHeight() / 2.0;
	}

	/**
	 * Integer division truncates: min 0 and width 5 give centre 2, while getCentreDblX gives 2.5.
	 */
	public int getCentreX() {
		return min.getX() + getWidth() / 2;
	}

	public int getCentreY() {
		return min.getY() + getHeight() / 2;
	}

	public double getDblHeight() {
		return max.getDblY() - min.getDblY();
	}

	public double getDblWidth() {
		return max.getDblX() - min.getDblX();
	}

	public int getHeight() {
		return max.getY() - min.getY();
	}

	public double getMaxDblX() {
		return max.getDblX();
	}

	public double getMaxDblY() {
		return max.getDblY();
	}

	public int getMaxX() {
		return max.getX();
	}

	public int getMaxY() {
		return max.getY();
	}

	public double getMinDblX() {
		return min.getDblX();
	}

	public double getMinDblY() {
		return min.getDblY();
	}

	public int getMinX() {
		return min.getX();
	}

	public int getMinY() {
		return min.getY();
	}

	public int getWidth() {
		return max.getX() - min.getX();
	}

	/**
	 * Boxes that only touch, such as (0,0)-(10,10) and (10,0)-(20,10), do not intersect.
	 */
	public boolean intersects(BoundingBox obj) {
		return min.getDblX() < obj.getMaxDblX()
				&& obj.getMinDblX() < max.getDblX()
				&& min.getDblY() < obj.getMaxDblY()
				&& obj.getMinDblY() < max.getDblY();
	}

	// (x, y) is the centre of the frame
	public void setFrame(double x, double y, double width, double height) {
		// Centre (5,5) with width 4 and height 2 gives (3,4)-(7,6).
		double w2 = width / 2.0;
		double h2 = height / 2.0;
		init(x - w2, y - h2, 0, x + w2, y + h2, 0);
	}

	public void setFrame(int x, int y, int width, int height) {
		int w2 = width / 2;
		int h2 = height / 2;
		// The odd remainder goes to the max side so the width is kept: x 5 with width 5 gives min
		// 3 and max 8.
		init(x - w2, y - h2, 0, x + w2 + width % 2, y + h2 + height % 2, 0);
	}

	/**
	 * Either corner order works, since min and max sort each axis.
	 */
	public void setFrameFromDiagonal(double x1, double y1, double x2, double y2) {
		init(Math.min(x1, x2), Math.min(y1, y2), 0, Math.max(x1, x2), Math
				.max(y1, y2), 0);
	}

	public void setFrameFromDiagonal(int x1, int y1, int x2, int y2) {
		init(Math.min(x1, x2), Math.min(y1, y2), 0, Math.max(x1, x2), Math
				.max(y1, y2), 0);
	}

}
