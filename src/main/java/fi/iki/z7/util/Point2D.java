package fi.iki.z7.util;

/**
 * A point with double x and y, standing in for the awt Point2D that Android lacks. The projections
 * use x and y as given (northing/easting or latitude/longitude), with no fixed meaning.
 */
public abstract class Point2D {

	public abstract double getX();

	public abstract double getY();

	public abstract void setLocation(double x, double y);

	public static class Double extends Point2D {
		public double x;
		public double y;

		public Double() {
		}

		public Double(double x, double y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public double getX() {
			return x;
		}

		@Override
		public double getY() {
			return y;
		}

		@Override
		public void setLocation(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}
}
