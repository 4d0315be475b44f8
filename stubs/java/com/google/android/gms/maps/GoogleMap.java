// Plain stand-in of the Maps API for running the app's own code here; it draws no map.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of one SupportMapFragment. It keeps the camera position, the map type, the markers and
 * the listeners. A camera move is told to the camera change listener at once; an animated one is
 * made, and told, when its duration has passed on the main looper. A tap on the fragment's view
 * goes to the marker click listener when it falls within 20 pixels (on both axes) of a marker's
 * position, the marker added last first, and otherwise to the map click listener as a LatLng.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	private static final float MARKER_TOUCH_PIXELS = 20;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private Runnable animation;
	private CancelableCallback animationCallback;
	/** The fragment's view, whose size the projection uses; null until the view is made. */
	View view;

	GoogleMap() {
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public Projection getProjection() {
		return new Projection(camera, view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0);
	}

	public void moveCamera(CameraUpdate update) {
		cancelAnimation();
		setCamera(update.apply(camera));
	}

	public void animateCamera(final CameraUpdate update, int durationMs, CancelableCallback callback) {
		cancelAnimation();
		animationCallback = callback;
		animation = new Runnable() {
			@Override
			public void run() {
				CancelableCallback finished = animationCallback;
				animation = null;
				animationCallback = null;
				setCamera(update.apply(camera));
				if (finished != null) {
					finished.onFinish();
				}
			}
		};
		handler.postDelayed(animation, durationMs);
	}

	private void cancelAnimation() {
		if (animation != null) {
			handler.removeCallbacks(animation);
			CancelableCallback cancelled = animationCallback;
			animation = null;
			animationCallback = null;
			if (cancelled != null) {
				cancelled.onCancel();
			}
		}
	}

	private void setCamera(CameraPosition position) {
		camera = position;
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(position);
		}
	}

	/** A tap at (x, y) in the pixels of the fragment's view. */
	void tap(float x, float y) {
		Projection projection = getProjection();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			PointF p = projection.toScreenLocation(marker.getPosition());
			if (Math.abs(p.x - x) <= MARKER_TOUCH_PIXELS && Math.abs(p.y - y) <= MARKER_TOUCH_PIXELS) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
				return;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(x, y));
		}
	}
}
