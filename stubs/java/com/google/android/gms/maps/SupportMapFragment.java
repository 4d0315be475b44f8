// Plain stand-in of the Maps API for running the app's own code here; it draws no map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The map fragment, inflated from a fragment tag. Its view is a plain blank View; a touch that
 * ends on it is a tap on the map at that point (see GoogleMap).
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					map.tap(event.getX(), event.getY());
				}
				return true;
			}
		});
		map.view = view;
		return view;
	}
}
