/*
 * Sixteen compass points, each holding the cosine and sine of its bearing measured clockwise from
 * north in 22.5-degree steps, so N is (1, 0) and E is (0, 1).
 */
package fi.iki.z7.core;

public enum CompassDirection {

	N(1.0, 0.0), NNE(0.923878, 0.382683), NE(0.707107, 0.707107), ENE(0.382683, 0.923878), E(0.0, 1.0), ESE(-0.382683, 0.923878), SE(-0.707107, 0.707107), SSE(-0.923878,
			0.382683), S(-1.0, 0.0), SSW(-0.923878, -0.382683), SW(-0.707107, -0.707107), WSW(-0.382683, -0.923878), W(0.0, -1.0), WNW(0.382683, -0.923878), NW(0.707107,
			-0.707107), NNW(0.923878, -0.382683);

	private final double cos;
	private final double sin;

	/**
	 * moveCoordinate multiplies cos into the first coordinate and sin into the second.
	 */
	CompassDirection(double cos, double sin) {
		this.cos = cos;
		this.sin = sin;
	}

	public double getCos() {
		return cos;
	}

	public double getSin() {
		return sin;
	}
}
