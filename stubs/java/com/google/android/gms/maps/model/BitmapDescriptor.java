// Plain stand-in of the Maps API for running the app's own code here; it draws no map.
package com.google.android.gms.maps.model;

/**
 * The image of a marker, kept as the drawable resource id it was made from.
 */
public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
