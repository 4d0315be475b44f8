// Plain stand-in of the Maps API for running the app's own code here; it draws no map.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on the map, made by GoogleMap.addMarker. Its position is the very LatLng of its options.
 */
public final class Marker {
	private final List<Marker> markers;
	private final MarkerOptions options;

	/**
	 * @param markers the map's marker list, which this marker leaves on remove()
	 */
	public Marker(List<Marker> markers, MarkerOptions options) {
		this.markers = markers;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void remove() {
		markers.remove(this);
	}
}
