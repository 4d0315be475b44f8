package fi.iki.z7.core;

import com.google.android.gms.maps.model.LatLng;

/**
 * One row of the locations table as the map shows it: WGS84 coordinates, place and town names,
 * whether the user made or changed it, and its _id.
 */
public class LocationRecord {
	private final LatLng latLng;
	private final String locationName;
	private final String communeName;
	private final boolean modified;
	private final long locationId;

	public LocationRecord(final double lat, final double lon, final String locationName, final String communeName,
			final boolean modified, final long locationId) {
		this.latLng = new LatLng(lat, lon);
		this.locationName = locationName;
		this.communeName = communeName;
		this.modified = modified;
		this.locationId = locationId;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getCommuneName() {
		return communeName;
	}

	public boolean isModified() {
		return modified;
	}

	public long getLocationId() {
		return locationId;
	}
}
