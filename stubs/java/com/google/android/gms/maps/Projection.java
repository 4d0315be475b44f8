// Plain stand-in of the Maps API for running the app's own code here; it draws no map.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Turns view pixels into degrees and back for one camera position and view size. North is up and
 * the scale is linear: at zoom z the 360 degrees of longitude span 256 * 2^z pixels, and a pixel
 * spans as many degrees of latitude. The camera target lies at the centre of the view; a view
 * not laid out yet has the size 0 x 0, so all its corners are the target.
 */
public final class Projection {
	private final LatLng target;
	private final double degreesPerPixel;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.target = camera.target;
		this.degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom));
		this.width = width;
		this.height = height;
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(fromScreenLocation(0, height), fromScreenLocation(width, height),
			fromScreenLocation(0, 0), fromScreenLocation(width, 0));
	}

	LatLng fromScreenLocation(float x, float y) {
		return new LatLng(target.latitude + (height / 2.0 - y) * degreesPerPixel,
			target.longitude + (x - width / 2.0) * degreesPerPixel);
	}

	PointF toScreenLocation(LatLng point) {
		return new PointF((float) (width / 2.0 + (point.longitude - target.longitude) / degreesPerPixel),
			(float) (height / 2.0 - (point.latitude - target.latitude) / degreesPerPixel));
	}
}
