/*
 * Base for boxes held as a min and a max corner plus a flag recording whether they were built from
 * ints or doubles. The fields stay null until a subclass calls init, which replaces both corners
 * with new objects and sets the flag in one step. Sizes and the centre are then derived as max
 * minus min on each axis.
 */
package fi.belvotix.common.grt.geom;

public abstract class GeomExtents {
	protected int coordType;
	protected Coordinate max;
	protected Coordinate min;

	public GeomExtents() {
		super();
	}

	/**
	 * The int branch uses integer division, so min 0 and size 5 give 2 on that axis.
	 */
	public Coordinate getCenter() {
		if (coordType == Coordinate.TYPE_INTEGER) {
			return new Coordinate3D(min.getX() + getSize(0) / 2, min.getY()
					+ getSize(1) / 2, min.getZ() + getSize(2) / 2);
		} else {
			return new Coordinate3Dbl(min.getDblX() + getDblSize(0) / 2.0, min
					.getDblY()
					+ getDblSize(1) / 2.0, min.getDblZ() + getDblSize(2) / 2.0);
		}
	}

	public double getDblSize(int dimension) {
		return max.getDblValue(dimension) - min.getDblValue(dimension);
	}

	/**
	 * Returns the live corner, so changing it reshapes the box; a later init swaps in a new
	 * object, and references taken earlier no longer affect the box.
	 */
	public Coordinate getMaxCorner() {
		return max;
	}

	public Coordinate getMinCorner() {
		return min;
	}

	/**
	 * Out-of-range dimensions subtract two Integer.MIN_VALUE results and give 0.
	 */
	public int getSize(int dimension) {
		return max.getValue(dimension) - min.getValue(dimension);
	}

	protected void init(double x1, double y1, double z1, double x2, double y2,
			double z2) {
		min = new Coordinate3Dbl(x1, y1, z1);
		max = new Coordinate3Dbl(x2, y2, z2);
		coordType = Coordinate.TYPE_DOUBLE;
	}

	protected void init(int x1, int y1, int z1, int x2, int y2, int z2) {
		min = new Coordinate3D(x1, y1, z1);
		max = new Coordinate3D(x2, y2, z2);
		coordType = Coordinate.TYPE_INTEGER;
	}

	public String toString() {
		StringBuilder sb;

		if (coordType == Coordinate.TYPE_INTEGER) {
			sb = new StringBuilder();
			sb.append("< MIN X = ");
			sb.append(min.getX());
			sb.append(" Y = ");
			sb.append(min.getY());
			sb.append(" Z = ");
			sb.append(min.getZ());
			sb.append(" && MAX X = ");
			sb.append(max.getX());
			sb.append(" Y = ");
			sb.append(max.getY());
			sb.append(" Z = ");
			sb.append(max.getZ());
		} else {
			sb = new StringBuilder();
			sb.append("< MIN X = ");
			sb.append(min.getDblX());
			sb.append(" Y = ");
			sb.append(min.getDblY());
			sb.append(" Z = ");
			sb.append(min.getDblZ());
			sb.append(" && MAX X = ");
			sb.append(max.getDblX());
			sb.append(" Y = ");
			sb.append(max.getDblY());
			sb.append(" Z = ");
			sb.append(max.getDblZ());
		}
		sb.append(" >");
		return sb.toString();
	}

}
