// Plain stand-in of the Maps API for running the app's own code here; it draws no map.
package com.google.android.gms.maps.model;

/**
 * What a new marker is made of; each setter returns the options for chaining.
 */
public final class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;
	String title;
	boolean draggable;
	float anchorU = 0.5f;
	float anchorV = 1.0f;
	float alpha = 1.0f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	public MarkerOptions alpha(float alpha) {
		this.alpha = alpha;
		return this;
	}
}
