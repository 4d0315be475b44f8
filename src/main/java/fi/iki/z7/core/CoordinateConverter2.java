/*
 * Converts "first:second" coordinate strings between the NLSFI:ykj and EPSG:4258 systems, and
 * shifts a coordinate string by a number of steps in a compass direction. The two conversions use
 * ProjectionTransform objects built in the constructor. Every public method parses the two
 * colon-separated numbers the same way. On null, malformed or out-of-range input they return null
 * rather than throwing. Results go through formatCoordinate with a US locale: four decimals for
 * EPSG:4258 output and whole numbers for ykj output.
 */
package fi.iki.z7.core;

import android.util.Log;

import fi.belvotix.common.grt.geom.Coordinate3Dbl;
import fi.belvotix.common.grt.projections.ProjectionTransform;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CoordinateConverter2 {
	/**
	 * Both transforms are created once per instance in the constructor and reused by every
	 * conversion call; neither is reassigned afterwards.
	 */
	private ProjectionTransform ykjToWgsTransform = null;
	private ProjectionTransform wgsToYkjTransform = null;

	public CoordinateConverter2() {
		ykjToWgsTransform = new ProjectionTransform("NLSFI:ykj", "EPSG:4258");
		wgsToYkjTransform = new ProjectionTransform("EPSG:4258", "NLSFI:ykj");
	}

	/**
	 * Builds a pattern with one integer digit and exactly `decimals` fraction digits, so 4 gives
	 * "0.0000" and 0 gives "0" with no point. Locale.US keeps the separator a dot whatever the
	 * device locale, and DecimalFormat rounds half-even by default.
	 */
	private static String formatCoordinate(double coord, int decimals) {
		String format = "0";
		if (decimals > 0) {
			format += ".";
		}
		for (int i = 0; i < decimals; i++) {
			format += "0";
		}
		return new DecimalFormat(format, new DecimalFormatSymbols(Locale.US)).format(coord);
	}

	public static String moveCoordinate(final String coord, int steps, final CompassDirection direction) {
		// Zero or negative steps return the input unchanged, even when it is null, because this
		// check runs before the null check.
		if (steps <= 0) {
			return coord;
		}
		if ((coord == null) || (direction == null)) {
			return null;
		}
		// The -1 limit keeps trailing empty fields, so "60.1:" splits into two parts and the empty
		// second part is rejected below; any fields after the second are ignored.
		final String[] coords = coord.split(":", -1);
		if (coords.length < 2) {
			return null;
		}
		if ((coords[0].length() < 1) || (coords[1].length() < 1)) {
			return null;
		}
		double x, y;
		try {
			x = Double.parseDouble(coords[0]);
			y = Double.parseDouble(coords[1]);
		} catch (NumberFormatException e) {
			return null;
		}
		// convert steps to wgs offsets
		final double xOffset = steps * (8.979482e-06 * direction.getCos());
		// Example: "60.1:24.9" moved 1000 steps E (cos 0, sin 1) keeps x at 60.1 and adds
		// 0.0213205 to y, giving "60.1000:24.9213"; the two axes use different per-step scale
		// constants.
		final double yOffset = steps * (2.1320512e-05 * direction.getSin());
		String ret = "" + formatCoordinate(x + xOffset, 4);
		ret += ":" + formatCoordinate(y + yOffset, 4);
		return ret;
	}

	public String ykjToWgs(final String ykj) {
		Log.v("CoordinateConverter", "ykjToWgs - in, ykj: " + ykj);
		if (ykj == null) {
			return null;
		}
		final String[] coords = ykj.split(":", -1);
		if (coords.length < 2) {
			return null;
		}
		if ((coords[0].length() < 1) || (coords[1].length() < 1)) {
			return null;
		}
		double x, y;
		try {
			x = Double.parseDouble(coords[0]);
			y = Double.parseDouble(coords[1]);
		} catch (NumberFormatException e) {
			return null;
		}
		// The first field must lie in 6525000..7799000 and the second in 3043000..3765000, bounds
		// inclusive; anything else returns null before the transform runs.
		if ((y < 3043000) || (y > 3765000) || (x < 6525000) || (x > 7799000)) {
			Log.v("CoordinateConverter", "ykjToWgs - out of limits, y:" + y);
			return null;
		}
		final Coordinate3Dbl inPoint = new Coordinate3Dbl(x, y);
		Coordinate3Dbl outPoint = new Coordinate3Dbl();

		Log.v("CoordinateConverter", "ykjToWgs - transform");
		// The transform writes into outPoint, whose x and y are read back below in the same order
		// as the input.
		ykjToWgsTransform.transform(inPoint, outPoint);
		Log.v("CoordinateConverter", "ykjToWgs - transform done");

		String ret = "" + formatCoordinate(outPoint.x, 4);
		ret += ":" + formatCoordinate(outPoint.y, 4);
		Log.v("CoordinateConverter", "ykjToWgs - out, wgs: " + ret);
		return ret;
	}

	public String wgsToYkj(final String wgs) {
		Log.v("CoordinateConverter", "wgsToYkj - in, wgs: " + wgs);
		if (wgs == null) {
			return null;
		}
		String in = wgs;
		// A comma decimal separator is accepted: every comma becomes a literal dot, so
		// "60,17:24,94" parses as 60.17 and 24.94.
		if (in.contains(",")) {
			in = in.replaceAll(",", "\\.");
		}
		final String[] coords = in.split(":", -1);
		if (coords.length < 2) {
			return null;
		}
		if ((coords[0].length() < 1) || (coords[1].length() < 1)) {
			return null;
		}
		double x, y;
		try {
			x = Double.parseDouble(coords[0]);
			y = Double.parseDouble(coords[1]);
		} catch (NumberFormatException e) {
			return null;
		}
		// Accepted ranges are 58.8445..70.092283 for the first field and 19.083217..31.5867 for
		// the second, inclusive; anything else returns null.
		if ((x < 58.8445) || (x > 70.092283) || (y < 19.083217) || (y > 31.5867)) {
			Log.v("CoordinateConverter", "wgsToYkj - out of limits");
			return null;
		}
		final Coordinate3Dbl inPoint = new Coordinate3Dbl(x, y);
		Coordinate3Dbl outPoint = new Coordinate3Dbl();

		Log.v("CoordinateConverter", "wgsToYkj - transform");
		wgsToYkjTransform.transform(inPoint, outPoint);
		Log.v("CoordinateConverter", "wgsToYkj - transform done");

		// swapped order, integer values
		String ret = "" + formatCoordinate(outPoint.y, 0);
		ret += ":" + formatCoordinate(outPoint.x, 0);
		Log.v("CoordinateConverter", "wgsToYkj - out, ykj: " + ret);
		return ret;
	}

}
