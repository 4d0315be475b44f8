/*
 * Fourteen location fields, each carrying an explicit index from 0 to 13 that equals its ordinal.
 * The index is read through getIndex, which is visible only within this package.
 */
package fi.iki.z7.core;

public enum LocationField {
	LOCATION_TOWN(0), LOCATION_PLACE(1), LOCATION_WGS(2), LOCATION_YKJ(3), LOCATION_SWETOWN(4), LOCATION_SWEPLACE(5), LOCATION_ENGTOWN(6), LOCATION_ENGPLACE(7), LOCATION_COUNTRY(
			8), LOCATION_SWECOUNTRY(9), LOCATION_ENGCOUNTRY(10), LOCATION_ORGABBREV(11),

	LOCATION_ORGANIZATION(12),

	LOCATION_TIIRA_ID(13);

	private final int index;

	LocationField(int index) {
		this.index = index;
	}

	int getIndex() {
		return index;
	}
}
