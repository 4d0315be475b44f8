/*
 * Converts planar grid coordinates between two systems: forward through kkjetrs and back through
 * etrskkj, both built once from the bundled Ykjetrsdata.bin stream. Each conversion first finds
 * the grid cell that holds the point and tests that cell's triangles. It then applies the affine
 * transform of the first triangle that contains the point. Points outside the grid or its
 * triangles fall back to transform3D, which does an inverse projection, converts to geocentric
 * XYZ, applies a 3×4 matrix from the stream and projects on the output ellipsoid. Point2D and
 * interleaved array inputs hold the E value first and the N value second.
 */
package fi.belvotix.common.grt.projections.euref;

import fi.iki.z7.util.AffineTransform;
import fi.iki.z7.util.Point2D;
import fi.belvotix.common.grt.projections.GaussKrueger;

import java.io.DataInputStream;
import java.io.IOException;

public class Ykjetrs {
	/**
	 * A mesh triangle with corners (ax,ay), (bx,by) and (cx,cy), where x is the E value and y the
	 * N value, plus the affine transform used for points inside it.
	 */
	static class Kolmio {
		double ax;
		double ay;
		double bx;
		double by;
		double cx;
		double cy;
		AffineTransform affine;

		/**
		 * Takes the cross-product sign of the point against each directed edge AB, BC and CA, and
		 * rejects the point when two consecutive signs are strictly opposite; zero is never
		 * opposite, so points on an edge count as inside. Example: for corners (0,0), (1,0) and
		 * (0,1) and the point (0.2,0.2), t1 = 0.2, t2 = 0.6 and t3 = 0.2, all positive, so it
		 * returns true.
		 */
		boolean pistesisalla(double x, double y) {
			double t1 = (y - ay) * (bx - ax) - (x - ax) * (by - ay);
			double t2 = (y - by) * (cx - bx) - (x - bx) * (cy - by);
			if (t1 < 0 && t2 > 0 || t1 > 0 && t2 < 0) {
				return false;
			}
			double t3 = (y - cy) * (ax - cx) - (x - cx) * (ay - cy);
			return !(t2 < 0 && t3 > 0 || t2 > 0 && t3 < 0);
		}

		boolean pistesisalla(Point2D p) {
			return pistesisalla(p.getX(), p.getY());
		}

		Point2D transform(Point2D in, Point2D out) {
			return affine.transform(in, out);
		}

		void transform(double[] in, int iNdx, double[] out, int oNdx, int nmb) {
			affine.transform(in, iNdx, out, oNdx, nmb);
		}

		void transform(double[] in, double[] out) {
			// Treats the whole of out as pairs, so out.length / 2 pairs are read from in starting
			// at index 0.
			affine.transform(in, 0, out, 0, out.length / 2);
		}
	}

	/**
	 * One direction of the conversion: its projections and ellipsoid parameters, the triangle mesh
	 * with its cell index, and the 12 matrix coefficients, all read from the stream in the
	 * constructor and only read after that.
	 */
	private static class Muunnos {
		private boolean reverse;
		private static final double GRS80_a = 6378137;
		private static final double GRS80_f = 0.003352810681182319;
		private static final double Hayford_a = 6378388;
		private static final double Hayford_f = 1. / 297;
		private double in_a;
		private double in_f;
		private double out_a;
		private double out_f;
		private GaussKrueger inproj;
		private GaussKrueger outproj;
		private int numcellsN;
		private int numcellsE;
		private double originN;
		private double originE;
		private double cellsizeN;
		private double cellsizeE;
		/**
		 * index[cellN][cellE] lists the triangles to test for points in that cell, in stream
		 * order; the entries are references into one shared array, so several cells can hold the
		 * same Kolmio.
		 */
		private Kolmio[][][] index;
		/**
		 * A row-major 3×4 matrix: each output X, Y and Z is three coefficients times the input XYZ
		 * plus a fourth constant.
		 */
		private double[] transf3D;

		private static class Point3D {
			double X, Y, Z;
		}

		private static class PointEllipsoid {
			double h, lambda, phi;
		}

		/**
		 * With rev null this builds the forward direction; otherwise it reuses rev's projections
		 * and ellipsoid parameters swapped, so rev must already be built and the stream must sit
		 * just after rev's data. The stream holds, in order: grid sizes, origin, cell sizes,
		 * points, triangle corner indices, six affine coefficients per triangle, cell lists and
		 * the 12 matrix values. Counts and indices are signed 16-bit, so values above 32767 read
		 * as negative.
		 */
		Muunnos(DataInputStream dis, Muunnos rev) throws IOException {
			int i;
			if (rev == null) {
				reverse = false;
				in_a = Hayford_a;
				in_f = Hayford_f;
				out_a = GRS80_a;
				out_f = GRS80_f;
				inproj = new GaussKrueger(in_a, in_f, 1.0, 3500000.0,
						Math.toRadians(27));
				outproj = new GaussKrueger(out_a, out_f, 0.9996, 500000.0,
						Math.toRadians(27));
			} else {
				reverse = true;
				inproj = rev.outproj;
				outproj = rev.inproj;
				in_a = rev.out_a;
				in_f = rev.out_f;
				out_a = rev.in_a;
				out_f = rev.in_f;
			}
			numcellsN = dis.readShort();
			numcellsE = dis.readShort();
			originN = dis.readDouble();
			originE = dis.readDouble();
			cellsizeN = dis.readDouble();
			cellsizeE = dis.readDouble();
			int numpoints = dis.readShort();
			double[] pointsN = new double[numpoints];
			double[] pointsE = new double[numpoints];
			for (i = 0; i < numpoints; ++i) {
				pointsN[i] = dis.readDouble();
				pointsE[i] = dis.readDouble();
			}
			int numKolmiot = dis.readShort();
			Kolmio[] kolmiot = new Kolmio[numKolmiot];
			for (i = 0; i < numKolmiot; ++i) {
				kolmiot[i] = new Kolmio();
				int indx = dis.readShort();
				kolmiot[i].ax = pointsE[indx];
				kolmiot[i].ay = pointsN[indx];
				indx = dis.readShort();
				kolmiot[i].bx = pointsE[indx];
				kolmiot[i].by = pointsN[indx];
				indx = dis.readShort();
				kolmiot[i].cx = pointsE[indx];
				kolmiot[i].cy = pointsN[indx];
			}
			for (i = 0; i < numKolmiot; ++i) {
				double a00 = dis.readDouble();
				double a01 = dis.readDouble();
				double a02 = dis.readDouble();
				double a10 = dis.readDouble();
				double a11 = dis.readDouble();
				double a12 = dis.readDouble();
				// The coefficients are read as a00 to a12 and passed to AffineTransform in a
				// different order, so the stream layout and this argument order must change
				// together.
				kolmiot[i].affine = new AffineTransform(a11, a01, a10, a00, a12, a02);
			}
			index = new Kolmio[numcellsN][][];
			for (int ii = 0; ii < numcellsN; ++ii) {
				index[ii] = new Kolmio[numcellsE][];
				for (int j = 0; j < numcellsE; ++j) {
					int numk = dis.readShort();
					index[ii][j] = new Kolmio[numk];
					for (i = 0; i < numk; ++i) {
						index[ii][j][i] = kolmiot[dis.readShort()];
					}
				}
			}
			transf3D = new double[12];
			for (i = 0; i < 12; ++i) {
				transf3D[i] = dis.readDouble();
			}
		}

		/**
		 * Converts geocentric XYZ to longitude, latitude and height on the ellipsoid with
		 * semi-major axis a and flattening f, writing the result into lat. Longitude comes
		 * straight from atan2; latitude starts from the zero-height estimate and is refined
		 * together with height in six fixed passes, with no convergence test.
		 */
		private static void XYZtoEllipsoid(double a, double f, Point3D xyz,
				PointEllipsoid lat) {
			double eSquared = 2.0 * f - f * f;
			double Sl = Math.sqrt(xyz.X * xyz.X + xyz.Y * xyz.Y);
			lat.lambda = Math.atan2(xyz.Y, xyz.X);
			double oneMinusE2 = 1.0 - eSquared;
			lat.phi = Math.atan(xyz.Z / (oneMinusE2 * Sl));
			// near the equator the height is derived from cos(phi), elsewhere from sin(phi)
			boolean formula1 = Math.abs(lat.phi) < Math.PI / 4.0;
			for (int iteration = 0; iteration < 6; iteration++) {
				double SinLatitude = Math.sin(lat.phi);
				double N = a / Math.sqrt(1.0 - eSquared * SinLatitude * SinLatitude);
				if (formula1)
					lat.h = Sl / Math.cos(lat.phi) - N;
				else
					lat.h = xyz.Z / SinLatitude - oneMinusE2 * N;
				lat.phi = Math.atan(xyz.Z / ((1.0 - eSquared * N / (N + lat.h)) * Sl));
			}
		}

		/**
		 * The inverse of XYZtoEllipsoid, with nu as the prime vertical radius of curvature at phi.
		 */
		private static void ellipsoidtoXYZ(double a, double f,
				PointEllipsoid lat, Point3D xyz) {
			double sinPhi = Math.sin(lat.phi);
			double cosPhi = Math.cos(lat.phi);
			double cosLambda = Math.cos(lat.lambda);
			double sinLambda = Math.sin(lat.lambda);
			double eSquared = 2.0 * f - f * f;
			double nu = a / Math.sqrt(1.0 - eSquared * (sinPhi * sinPhi));
			xyz.X = (nu + lat.h) * cosPhi * cosLambda;
			xyz.Y = (nu + lat.h) * cosPhi * sinLambda;
			xyz.Z = (nu * (1.0 - eSquared) + lat.h) * sinPhi;
		}

		/**
		 * Converts one point through geographic and geocentric coordinates and writes the result
		 * back into in, which is also returned. in must hold the N value in x and the E value in
		 * y; both callers swap the pair into this order first.
		 */
		private Point2D transform3D(Point2D in) {
			Point2D.Double ietrs89a = new Point2D.Double();
			Point3D xyz = new Point3D();
			PointEllipsoid p1 = new PointEllipsoid();
			double newX, newY;
			double phi, lambda;
			// Points whose E value lies more than 14500000 from 3500000 (forward) or 500000
			// (reverse) surface as IllegalArgumentException to every public method.
			if (Math.abs(in.getY() - (reverse ? 500000 : 3500000)) > 14500000) {
				throw new IllegalArgumentException("point outside supported area");
			}
			// Latitude comes back in x and longitude in y, and the point is placed at zero height
			// on the input ellipsoid.
			inproj.inverseTransform(in, ietrs89a);
			lambda = ietrs89a.y;
			phi = ietrs89a.x;
			p1.phi = phi;
			p1.lambda = lambda;
			p1.h = 0.;
			ellipsoidtoXYZ(in_a, in_f, p1, xyz);
			newX = transf3D[0] * xyz.X + transf3D[1] * xyz.Y + transf3D[2] * xyz.Z + transf3D[3];
			newY = transf3D[4] * xyz.X + transf3D[5] * xyz.Y + transf3D[6] * xyz.Z + transf3D[7];
			xyz.Z = transf3D[8] * xyz.X + transf3D[9] * xyz.Y + transf3D[10] * xyz.Z + transf3D[11];
			xyz.X = newX;
			xyz.Y = newY;
			// In the forward direction the matrix runs a second time. The first pass only yields a
			// height on the output ellipsoid; the second pass restarts from the original latitude
			// and longitude with that height negated, before the final conversion.
			if (!reverse) {
				XYZtoEllipsoid(out_a, out_f, xyz, p1);
				lambda = ietrs89a.y;
				phi = ietrs89a.x;
				p1.phi = phi;
				p1.lambda = lambda;
				p1.h = -p1.h;
				ellipsoidtoXYZ(in_a, in_f, p1, xyz);
				newX = transf3D[0] * xyz.X + transf3D[1] * xyz.Y + transf3D[2] * xyz.Z + transf3D[3];
				newY = transf3D[4] * xyz.X + transf3D[5] * xyz.Y + transf3D[6] * xyz.Z + transf3D[7];
				xyz.Z = transf3D[8] * xyz.X + transf3D[9] * xyz.Y + transf3D[10] * xyz.Z + transf3D[11];
				xyz.X = newX;
				xyz.Y = newY;
			}
			XYZtoEllipsoid(out_a, out_f, xyz, p1);
			ietrs89a.x = p1.phi;
			ietrs89a.y = p1.lambda;
			// Overwrites the caller's input point with the projected result.
			outproj.transform(ietrs89a, in);
			return in;
		}

		/**
		 * Finds each axis's cell as floor((value - origin) / cellsize); for example, origin
		 * 6600000, cell size 10000 and N value 6612345 give cellN 1. Cells below zero or past the
		 * grid, and points in no listed triangle, go to transform3D, with the pair swapped on the
		 * way in and swapped back afterwards.
		 */
		Point2D transform(Point2D in, Point2D out) {
			double e = in.getX();
			int cellE = (int) Math.floor((e - originE) / cellsizeE);
			double n = in.getY();
			int cellN = (int) Math.floor((n - originN) / cellsizeN);
			if (cellN >= 0 && cellE >= 0 && cellN < numcellsN
					&& cellE < numcellsE) {
				for (int i = 0; i < index[cellN][cellE].length; ++i) {
					if (index[cellN][cellE][i].pistesisalla(e, n))
						return index[cellN][cellE][i].transform(in, out);
				}
			}
			// The triangle path passes out straight to the affine transform, but the fallback
			// needs an object, so a null out gets a new point here.
			if (out == null)
				out = new Point2D.Double();
			out.setLocation(n, e);
			transform3D(out);
			out.setLocation(out.getY(), out.getX());
			return out;
		}

		/**
		 * Converts nmb pairs from in, starting at iNdx, into out starting at oNdx. When oNdx is
		 * after iNdx the pairs are walked last to first, so converting within one array never
		 * overwrites pairs not yet read; for example, iNdx 0, oNdx 2 and nmb 3 visit indices 4, 2
		 * and 0. swapXY affects only fallback results: true writes E then N, false writes the pair
		 * in transform3D's own order.
		 */
		void transform(double[] in, int iNdx, double[] out, int oNdx, int nmb,
				boolean swapXY) {
			int oiDiff = oNdx - iNdx;
			int iLimit;
			int stride;
			if (oiDiff > 0) {
				iLimit = iNdx - 2;
				iNdx += nmb * 2 - 2;
				stride = -2;
			} else {
				iLimit = iNdx + nmb * 2;
				stride = 2;
			}
			Point2D.Double point = null;
			for (; iNdx != iLimit; iNdx += stride) {
				double e = in[iNdx];
				int cellE = (int) Math.floor((e - originE) / cellsizeE);
				double n = in[iNdx + 1];
				int cellN = (int) Math.floor((n - originN) / cellsizeN);
				if (cellN >= 0 && cellE >= 0 && cellN < numcellsN
						&& cellE < numcellsE) {
					int i2;
					for (i2 = 0; i2 < index[cellN][cellE].length; ++i2) {
						if (index[cellN][cellE][i2].pistesisalla(e, n)) {
							index[cellN][cellE][i2].transform(in, iNdx, out, iNdx + oiDiff, 1);
							break;
						}
					}
					// i2 below the list length means a triangle matched and has already written
					// the output pair.
					if (i2 < index[cellN][cellE].length) {
						continue;
					}
				}
				// One Point2D is reused for every fallback pair in this call.
				if (point == null)
					point = new Point2D.Double();
				point.x = in[iNdx + 1];
				point.y = in[iNdx];
				transform3D(point);
				if (swapXY) {
					out[iNdx + oiDiff] = point.y;
					out[iNdx + oiDiff + 1] = point.x;
				} else {
					out[iNdx + oiDiff] = point.x;
					out[iNdx + oiDiff + 1] = point.y;
				}
			}
		}

		/**
		 * Same as the indexed version, over all whole pairs of in, always walking forward from
		 * index 0 with the same indices in out; an odd trailing value is dropped by outLength.
		 */
		void transform(double[] in, double[] out, boolean swapXY) {
			int outLength = in.length / 2 * 2;
			Point2D.Double point = null;
			for (int k = 0; k != outLength; k += 2) {
				double e = in[k];
				int cellE = (int) Math.floor((e - originE) / cellsizeE);
				double n = in[k + 1];
				int cellN = (int) Math.floor((n - originN) / cellsizeN);
				if (cellN >= 0 && cellE >= 0 && cellN < numcellsN
						&& cellE < numcellsE) {
					int i2;
					for (i2 = 0; i2 < index[cellN][cellE].length; ++i2) {
						if (index[cellN][cellE][i2].pistesisalla(e, n)) {
							index[cellN][cellE][i2].transform(in, k, out, k, 1);
							break;
						}
					}
					if (i2 < index[cellN][cellE].length) {
						continue;
					}
				}
				if (point == null)
					point = new Point2D.Double();
				point.x = in[k + 1];
				point.y = in[k];
				transform3D(point);
				if (swapXY) {
					out[k] = point.y;
					out[k + 1] = point.x;
				} else {
					out[k] = point.x;
					out[k + 1] = point.y;
				}
			}
		}
	}

	/**
	 * The forward direction, read first from the resource.
	 */
	private static Muunnos kkjetrs;

	/**
	 * The reverse direction, built from the data after kkjetrs's and sharing its projection
	 * objects.
	 */
	private static Muunnos etrskkj;

	static {
		DataInputStream dis = null;
		try {
			// Both instances must be read in this order from the one stream, because the second
			// constructor continues where the first stopped and takes kkjetrs as rev. A read
			// failure becomes ExceptionInInitializerError, which leaves the class unusable.
			dis = new DataInputStream(new Ykjetrs().getClass().getResourceAsStream("Ykjetrsdata.bin"));
			kkjetrs = new Muunnos(dis, null);
			etrskkj = new Muunnos(dis, kkjetrs);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		} finally {
			try {
				if (dis != null)
					dis.close();
			} catch (IOException e) {
			}
		}
	}

	private Ykjetrs() {
	}

	/**
	 * The inverse methods use etrskkj and pass swapXY through, while the forward array methods
	 * always pass true.
	 */
	public static Point2D inverseTransform(Point2D in, Point2D out) {
		return etrskkj.transform(in, out);
	}

	public static void inverseTransform(double[] in, int iNdx, double[] out, int oNdx, int nmb, boolean swapXY) {
		etrskkj.transform(in, iNdx, out, oNdx, nmb, swapXY);
	}

	public static void inverseTransform(double[] in, double[] out, boolean swapXY) {
		etrskkj.transform(in, out, swapXY);
	}

	public static Point2D transform(Point2D in, Point2D out) {
		return kkjetrs.transform(in, out);
	}

	public static void transform(double[] in, int iNdx, double[] out, int oNdx, int nmb) {
		kkjetrs.transform(in, iNdx, out, oNdx, nmb, true);
	}

	public static void transform(double[] in, double[] out) {
		kkjetrs.transform(in, out, true);
	}
}
