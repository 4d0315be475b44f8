// Plain stand-in of the Maps API for running the app's own code here; it draws no map.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: the point at the centre of the view and the zoom level.
 */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
