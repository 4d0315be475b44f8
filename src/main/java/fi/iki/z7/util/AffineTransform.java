package fi.iki.z7.util;

/**
 * A 2D affine map, x' = m00 * x + m01 * y + m02 and y' = m10 * x + m11 * y + m12. The constructor
 * takes the coefficients in the awt order (m00, m10, m01, m11, m02, m12), column by column.
 */
public class AffineTransform {
	private final double m00, m10, m01, m11, m02, m12;

	public AffineTransform(double m00, double m10, double m01, double m11, double m02, double m12) {
		this.m00 = m00;
		this.m10 = m10;
		this.m01 = m01;
		this.m11 = m11;
		this.m02 = m02;
		this.m12 = m12;
	}

	/**
	 * src and dst may be the same point. A null dst is made here. Returns dst.
	 */
	public Point2D transform(Point2D src, Point2D dst) {
		double x = src.getX();
		double y = src.getY();
		if (dst == null) {
			dst = new Point2D.Double();
		}
		dst.setLocation(m00 * x + m01 * y + m02, m10 * x + m11 * y + m12);
		return dst;
	}

	/**
	 * Maps numPts interleaved (x, y) pairs. Each pair is read before it is written, so src and dst
	 * may be the same array at the same offset.
	 */
	public void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts) {
		for (int i = 0; i < numPts; i++) {
			double x = src[srcOff++];
			double y = src[srcOff++];
			dst[dstOff++] = m00 * x + m01 * y + m02;
			dst[dstOff++] = m10 * x + m11 * y + m12;
		}
	}
}
