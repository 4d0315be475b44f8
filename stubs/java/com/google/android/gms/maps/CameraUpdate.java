// Plain stand-in of the Maps API for running the app's own code here; it draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move made by CameraUpdateFactory: a new zoom, and a new target unless it is null.
 */
public final class CameraUpdate {
	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition apply(CameraPosition current) {
		return new CameraPosition(target != null ? target : current.target, zoom);
	}
}
