/*
 * Checks that CoordinateConverter2 converts colon-separated coordinate pairs both ways between YKJ
 * and WGS text within a tolerance, and that it returns null for a YKJ pair out of range.
 */
package fi.iki.z7.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoordinateConverter2Test {

	/**
	 * Compares each half of the two colon-separated pairs within delta and shows the actual text
	 * on failure.
	 */
	private static void assertNear(String expected, String actual, double delta) {
		String[] e = expected.split(":");
		String[] a = actual.split(":");
		assertEquals(actual, Double.parseDouble(e[0]), Double.parseDouble(a[0]), delta);
		assertEquals(actual, Double.parseDouble(e[1]), Double.parseDouble(a[1]), delta);
	}

	@Test
	public void convertsBothWaysAndRejectsOutOfRange() {
		CoordinateConverter2 converter = new CoordinateConverter2();
		// WGS results may differ by 0.00011 degrees, YKJ results by 3 metres.
		assertNear("60.4110:26.9969", converter.ykjToWgs("6700000:3500000"), 0.00011);
		assertNear("6674895:3385834", converter.wgsToYkj("60.1697:24.9402"), 3);
		assertNull(converter.ykjToWgs("3386000:6672000"));
	}
}
