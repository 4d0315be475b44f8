package fi.belvotix.common.grt.projections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import fi.belvotix.common.grt.geom.Coordinate3D;

import org.junit.Test;

public class ProjectionTransformTest {

	/** The separate x and y arrays give the same points as the interleaved int overload. */
	@Test
	public void intXYArraysMatchInterleavedInts() {
		ProjectionTransform pt = new ProjectionTransform("NLSFI:ykj", "NLSFI:euref");
		int[] pairs = {6700000, 3500000, 6672200, 3386100};
		int[] expected = new int[4];
		pt.transform(pairs, 0, expected, 0, 2);

		int[] outX = new int[2];
		int[] outY = new int[2];
		pt.transform(new int[] {6700000, 6672200}, new int[] {3500000, 3386100}, outX, outY, 2);
		assertArrayEquals(new int[] {expected[0], expected[2]}, outX);
		assertArrayEquals(new int[] {expected[1], expected[3]}, outY);
	}

	/** destStart shifts the target slot: that slot's point is filled and the others are left alone. */
	@Test
	public void coordinate3DArrayHonoursDestStart() {
		ProjectionTransform pt = new ProjectionTransform("NLSFI:ykj", "NLSFI:euref");
		Coordinate3D[] src = {new Coordinate3D(6700000, 3500000)};
		Coordinate3D untouched = new Coordinate3D(1, 2);
		Coordinate3D target = new Coordinate3D();
		Coordinate3D[] dest = {untouched, target};
		pt.transform(src, 0, dest, 1, 0);

		Coordinate3D expected = pt.transform(src[0], new Coordinate3D());
		assertSame(untouched, dest[0]);
		assertEquals(1, untouched.x);
		assertEquals(2, untouched.y);
		assertSame(target, dest[1]);
		assertEquals(expected.x, target.x);
		assertEquals(expected.y, target.y);
	}
}
