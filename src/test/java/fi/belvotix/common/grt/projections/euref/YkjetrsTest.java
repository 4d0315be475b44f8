package fi.belvotix.common.grt.projections.euref;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import fi.iki.z7.util.Point2D;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * A block with one triangle, whose rows are N' = 1.5 N + 0.25 E + 100 and E' = -0.5 N + 2 E - 300,
 * so a point inside it goes through the triangle's AffineTransform.
 */
public class YkjetrsTest {

	private static Object oneTriangleBlock() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(1); // numcellsN
		out.writeShort(1); // numcellsE
		out.writeDouble(0); // originN
		out.writeDouble(0); // originE
		out.writeDouble(100); // cellsizeN
		out.writeDouble(100); // cellsizeE
		out.writeShort(3);
		double[] points = {0, 0, 0, 10, 10, 0}; // (N, E)
		for (double p : points) {
			out.writeDouble(p);
		}
		out.writeShort(1);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(2);
		double[] coeff = {1.5, 0.25, 100, -0.5, 2, -300}; // a00 a01 a02 a10 a11 a12
		for (double c : coeff) {
			out.writeDouble(c);
		}
		out.writeShort(1); // the one cell lists triangle 0
		out.writeShort(0);
		for (int i = 0; i < 12; i++) {
			out.writeDouble(i % 5 == 0 ? 1 : 0);
		}
		Class<?> muunnos = Class.forName(Ykjetrs.class.getName() + "$Muunnos");
		Constructor<?> c = muunnos.getDeclaredConstructor(DataInputStream.class, muunnos);
		c.setAccessible(true);
		return c.newInstance(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
	}

	/** x = E 2, y = N 3 gives E' -297.5, N' 105, for a new point and for an array in place. */
	@Test
	public void triangleRowsKeepTheirOutputs() throws Exception {
		Object m = oneTriangleBlock();
		Method point = m.getClass().getDeclaredMethod("transform", Point2D.class, Point2D.class);
		point.setAccessible(true);
		Point2D p = (Point2D) point.invoke(m, new Point2D.Double(2, 3), null);
		assertEquals(-297.5, p.getX(), 1e-9);
		assertEquals(105, p.getY(), 1e-9);

		Method array = m.getClass().getDeclaredMethod("transform", double[].class, double[].class, boolean.class);
		array.setAccessible(true);
		double[] pairs = {2, 3, 4, 1};
		array.invoke(m, pairs, pairs, true);
		assertArrayEquals(new double[] {-297.5, 105, -292.5, 102.5}, pairs, 1e-9);
	}
}
