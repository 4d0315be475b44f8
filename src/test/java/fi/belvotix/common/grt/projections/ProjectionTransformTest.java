package fi.belvotix.common.grt.projections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import fi.belvotix.common.grt.geom.Coordinate3D;
import fi.iki.z7.util.SimplePoint;

import org.junit.Test;

public class ProjectionTransformTest {

	private final ProjectionTransform pt = new ProjectionTransform("NLSFI:ykj", "NLSFI:euref");

	private int[] one(int x, int y) {
		int[] out = new int[2];
		pt.transform(new int[] {x, y}, 0, out, 0, 1);
		return out;
	}

	private static SimplePoint point(double x, double y) {
		SimplePoint p = new SimplePoint();
		p.setLocation(x, y);
		return p;
	}

	/** Every point of the separate x and y arrays is converted, each like a single point. */
	@Test
	public void intXYArraysConvertEachPoint() {
		int[] outX = new int[2];
		int[] outY = new int[2];
		pt.transform(new int[] {6700000, 6672200}, new int[] {3500000, 3386100}, outX, outY, 2);
		int[] a = one(6700000, 3500000);
		int[] b = one(6672200, 3386100);
		assertArrayEquals(new int[] {a[0], b[0]}, outX);
		assertArrayEquals(new int[] {a[1], b[1]}, outY);
	}

	/** destStart shifts the target slot; the slot at the unshifted index is left alone. */
	@Test
	public void coordinate3DArrayHonoursDestStart() {
		Coordinate3D target = new Coordinate3D();
		Coordinate3D[] dest = {null, target};
		pt.transform(new Coordinate3D[] {new Coordinate3D(6700000, 3500000)}, 0, dest, 1, 0);
		Coordinate3D expected = pt.transform(new Coordinate3D(6700000, 3500000), new Coordinate3D());
		assertNull(dest[0]);
		assertSame(target, dest[1]);
		assertEquals(expected.x, target.x);
		assertEquals(expected.y, target.y);
	}

	/** count points from inOffset go to the slots from outOffset, the rest stay untouched. */
	@Test
	public void simplePointArrayConvertsCountPoints() {
		SimplePoint[] in = {point(1, 2), point(6700000, 3500000), point(6672200, 3386100)};
		SimplePoint[] out = {new SimplePoint(), new SimplePoint(), point(7, 7)};
		pt.transform(in, 1, out, 0, 2);
		SimplePoint b = new SimplePoint();
		pt.transform(in[2], b);
		assertEquals(b.x, out[1].x, 1e-9);
		assertEquals(b.y, out[1].y, 1e-9);
		assertEquals(7, out[2].x, 0);
		SimplePoint[] whole = {new SimplePoint(), new SimplePoint(), new SimplePoint()};
		pt.transform(in, 0, whole, 0, in.length);
		assertEquals(b.x, whole[2].x, 1e-9);
	}
}
