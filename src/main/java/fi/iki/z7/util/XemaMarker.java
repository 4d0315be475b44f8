package fi.iki.z7.util;

import com.google.android.gms.maps.model.Marker;

/**
 * A location marker on the map together with the _id of the location it shows.
 */
public class XemaMarker {
	private final long locationId;

	public XemaMarker(final Marker marker, final long locationId) {
		this.locationId = locationId;
	}

	public long getLocationId() {
		return locationId;
	}
}
