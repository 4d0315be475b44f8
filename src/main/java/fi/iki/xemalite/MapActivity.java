/*
 * A map screen where the user places either a bird marker or an observer-location marker, then
 * returns the chosen coordinates to the caller as an activity result. Each camera change queries
 * the locations content provider for stored places inside the visible region and draws them as
 * faded markers, keyed by position in mMarkerMap. Tapping one moves the location marker there and
 * records its id. Mode flags come from intent extras, marker positions survive recreation through
 * the saved-state bundle, and mMarkerMap must exist before the map listeners or
 * loadLocationsInBounds run.
 */
package fi.iki.xemalite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fi.iki.z7.core.LocationRecord;
import fi.iki.z7.database.LocationsSchema;
import fi.iki.z7.util.XemaMarker;
import fi.iki.z7.util.XemaUtils;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapActivity extends FragmentActivity implements OnMarkerClickListener, OnCameraChangeListener {
	private GoogleMap mMap;
	/**
	 * Point from the "lat"/"lon" extras; revert moves the active marker back here, and it is null
	 * when those extras were absent.
	 */
	private LatLng mOrigPoint;
	/**
	 * Point from the "place_lat"/"place_lon" extras, saved and restored with the instance state.
	 */
	private LatLng mPlacePoint;
	private Boolean mBirdView = false;
	private Boolean mPlaceView = false;
	private Marker mBirdMarker;
	private Marker mPlaceMarker;
	private LocationManager mLocationManager;
	/**
	 * Stored-location markers keyed by their LatLng, which compares by latitude and longitude, so
	 * a lookup only finds a marker whose position equals the key exactly.
	 */
	private Map<LatLng, XemaMarker> mMarkerMap;
	/**
	 * Id of the stored location the place marker sits on; -1 means the marker is at a free point.
	 */
	private long mLocationId = -1;
	
	private void loadLocationsInBounds(Projection projection) {
		// Haetaan kutsujan ikkunoiden koordinaattirajojen sisälle jäävät paikkamerkinnät ja tehdään niistä kartan paikkamerkinnät
		
		LatLng ne = projection.getVisibleRegion().farRight;
		LatLng se = projection.getVisibleRegion().nearRight;
		LatLng sw = projection.getVisibleRegion().nearLeft;
		LatLng nw = projection.getVisibleRegion().farLeft;

		// The map may be rotated or tilted, so the four visible corners need not form an
		// axis-aligned box; taking min and max over all four gives the enclosing box. Corners at
		// latitudes 60.1, 60.3, 60.0 and 60.2 give minLat 60.0 and maxLat 60.3.
		double minLat = ne.latitude;
		if (se.latitude < minLat) { minLat = se.latitude; }
		if (sw.latitude < minLat) { minLat = sw.latitude; }
		if (nw.latitude < minLat) { minLat = nw.latitude; }
		
		double maxLat = ne.latitude;
		if (se.latitude > maxLat) { maxLat = se.latitude; }
		if (sw.latitude > maxLat) { maxLat = sw.latitude; }
		if (nw.latitude > maxLat) { maxLat = nw.latitude; }
		
		double minLon = ne.longitude;
		if (se.longitude < minLon) { minLon = se.longitude; }
		if (sw.longitude < minLon) { minLon = sw.longitude; }
		if (nw.longitude < minLon) { minLon = nw.longitude; }
		
		double maxLon = ne.longitude;
		if (se.longitude > maxLon) { maxLon = se.longitude; }
		if (sw.longitude > maxLon) { maxLon = sw.longitude; }
		if (nw.longitude > maxLon) { maxLon = nw.longitude; }
		
		final String[] PROJECTION = new String[] {
			"_id",
			"coordinate_wgs_lat",
			"coordinate_ykj_lon",
			LocationsSchema.placePrefix,
			LocationsSchema.townPrefix,
			"modified"
		};

		String[] values = new String[4];
		values[0] = String.valueOf(minLat);
		values[1] = String.valueOf(maxLat);
		values[2] = String.valueOf(minLon);
		values[3] = String.valueOf(maxLon);

		// The bounds are strict, so a place exactly on an edge of the box is not returned; the
		// "coordinate_ykj_lon" column is compared with the longitude bounds.
		Cursor locationCursor = getContentResolver().query(LocationsContentProvider.contentUri,
			PROJECTION,
			"coordinate_wgs_lat > ? AND coordinate_wgs_lat < ? AND coordinate_ykj_lon > ? AND coordinate_ykj_lon < ?",
			values,
			null);

		List<LocationRecord> locationList = new ArrayList<LocationRecord>();

		// An empty cursor reports isAfterLast as true, so no rows are read and an empty list
		// reaches addLocationMarkers.
		if (!locationCursor.isAfterLast()) {
			locationCursor.moveToFirst();
			do {
				long id = locationCursor.getLong(locationCursor.getColumnIndex("_id"));

				String latitude = locationCursor.getString(locationCursor.getColumnIndex("coordinate_wgs_lat"));
				String longitude = locationCursor.getString(locationCursor.getColumnIndex("coordinate_ykj_lon"));

				if (latitude == null || longitude == null) {
					// Inside a do-while, continue jumps to moveToNext, so a row without
					// coordinates is skipped and the loop goes on.
					continue;
				}

				String location = locationCursor.getString(locationCursor.getColumnIndex(LocationsSchema.placePrefix));
				String commune = locationCursor.getString(locationCursor.getColumnIndex(LocationsSchema.townPrefix));
				int modified = locationCursor.getInt(locationCursor.getColumnIndex("modified"));

				locationList.add(new LocationRecord(
					locationCursor.getDouble(locationCursor.getColumnIndex("coordinate_wgs_lat")),
					locationCursor.getDouble(locationCursor.getColumnIndex("coordinate_ykj_lon")),
					location,
					commune,
					(modified == 1),
					id
				));
			} while (locationCursor.moveToNext());
			// The logged count is every row returned, including rows skipped for missing
			// coordinates.
			Log.d("Xema map", "Location count: " + locationCursor.getCount());
		}

		addLocationMarkers(locationList);
		locationCursor.close();
	}

	private void showBirdMarker(LatLng point) {
		// Teksti: getString(R.string.title_bird)
		// Merkki: R.drawable.xema

		Log.v("MapActivity", "setBird");
		// Only in bird mode; the old marker is removed first, so at most one bird marker is shown.
		if(mBirdView) {
			if (mBirdMarker != null) {
    			mBirdMarker.remove();
    		}

			// The anchor at (0.5, 1.0) puts the bottom centre of the icon on the point.
			MarkerOptions markerOptions = new MarkerOptions()
				.position(point)
				.draggable(true)
				.title(getString(R.string.title_bird))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.xema))
				.anchor(0.5f, 1.0f);
			mBirdMarker = mMap.addMarker(markerOptions);
		}
	}

	private void showLocationMarker(LatLng point, Boolean draggable) {
		// Teksti: getString(R.string.title_location)
		// Merkki: R.drawable.havainnoija
		Log.v("MapActivity", "setLocation");
		// Removing the previous marker keeps a single location marker; draggable is false only for
		// the fixed place from the extras.
		if (mPlaceMarker != null) {
			mPlaceMarker.remove();
		}

		MarkerOptions markerOptions = new MarkerOptions()
			.position(point)
			.draggable(draggable)
			.title(getString(R.string.title_location))
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.havainnoija)) // Oma paikka
			.anchor(0.5f, 1.0f);
		mPlaceMarker = mMap.addMarker(markerOptions);
	}

	private void addLocationMarkers(List<LocationRecord> locationList) {
		for (LocationRecord l: locationList) {
			Log.d("Xema map", "Adding location: " + l);
			int icon = R.drawable.torni;
			if (l.isModified()) {
				icon = R.drawable.torni_oranssi;
			}
			// Every camera change reloads the visible region, so a position already in mMarkerMap
			// is skipped to avoid stacking markers. A second stored place at the same coordinates
			// gets no marker of its own, and entries are never removed.
			XemaMarker existing = mMarkerMap.get(l.getLatLng());
			if (existing != null) {
				continue;
			}
			MarkerOptions markerOptions = new MarkerOptions()
				.position(l.getLatLng())
				.draggable(false)
				.title(l.getLocationName() + ", " + l.getCommuneName())
				.icon(BitmapDescriptorFactory.fromResource(icon)) // Paikkamerkintä
				.anchor(0.5f, 1.0f)
				.alpha(0.6f);
			Marker marker = mMap.addMarker(markerOptions);
			mMarkerMap.put(l.getLatLng(), new XemaMarker(marker, l.getLocationId()));
		}
	}

	private void goToLastPosition() {
		Log.v("MapActivity", "goToLastPos enter");
		
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location bestLocation = null;

		// The first provider with any last known fix is used, in the order getAllProviders returns
		// them, not the most recent or most accurate fix.
		List<String> providers = mLocationManager.getAllProviders();
		for (String provider : providers) {
			if (provider != null) {
				if(mLocationManager.getLastKnownLocation(provider) != null) {
					bestLocation = mLocationManager.getLastKnownLocation(provider);
					break;
				}
			}
		}
		LatLng here = null;
		if (bestLocation != null) {
			double latitude = bestLocation.getLatitude();
			double longitude = bestLocation.getLongitude();
			here = new LatLng(latitude, longitude);
		} else {
			// With no fix from any provider, the camera falls back to this fixed coordinate.
			here = new LatLng(63.8392, 23.1337); // Jotain suomesta
		}

		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 10));
		Log.v("MapActivity", "goToLastPos done");
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Runs on every camera move, including the zoom animation started in onCreate, so markers
		// fill in as the view changes.
		Projection projection = mMap.getProjection();
		loadLocationsInBounds(projection);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.d("Xema map", "Marker: " + marker.getPosition());

		long locationId = -1;
		// Only stored-location markers are in mMarkerMap; clicking the bird or location marker
		// finds nothing and leaves the id at -1.
		XemaMarker xemaMarker = mMarkerMap.get(marker.getPosition());
		if (xemaMarker != null) {
			Log.d("Xema map", "XemaMarker: " + xemaMarker.getLocationId());
			locationId = xemaMarker.getLocationId();
		}
		mLocationId = locationId;
		// This runs whatever the mode flags are, so a click on any marker creates a draggable
		// location marker at its position.
		showLocationMarker(marker.getPosition(), true);

		// Returning false lets the map also run its default click behaviour.
		return false;
	}
	
	// Nappienkuuntelijat
	
	public void done(View v) {
		// Done painettiin. Palautetaan linnun/paikan koordinaatit

		Intent i;
		// Bird mode takes precedence over place mode. If neither has a marker, no result is set
		// and the caller receives the default cancelled result.
		if (mBirdView && mBirdMarker != null) {
			i = new Intent();
			String lat = Double.toString(mBirdMarker.getPosition().latitude);
			String lon = Double.toString(mBirdMarker.getPosition().longitude);
			// Lyhennetään koordinaattiarvot enintään neljään desimaaliin
			String bird = lat.substring(0, Math.min(lat.length(), lat.indexOf(".")+5)) + ":" + lon.substring(0, Math.min(lon.length(), lon.indexOf(".")+5));
			i.putExtra("coords", bird);
			setResult(RESULT_OK, i);
		} else if(mPlaceView && mPlaceMarker != null) {
			i = new Intent();
			String lat = Double.toString(mPlaceMarker.getPosition().latitude);
			String lon = Double.toString(mPlaceMarker.getPosition().longitude);
			// Lyhennetään koordinaattiarvot enintään neljään desimaaliin
			String placeInfo = lat.substring(0, Math.min(lat.length(), lat.indexOf(".")+5)) + ":" + lon.substring(0, Math.min(lon.length(), lon.indexOf(".")+5));
			i.putExtra("coords", placeInfo);
			// A locationId is sent only when the marker sits on a stored location chosen by a
			// click.
			if (mLocationId != -1) {
				Log.d("Xema map", "done, else if: " + mLocationId);
				i.putExtra("locationId", mLocationId);
			}
			setResult(RESULT_OK, i);
		}

		finish();
	}

	public void mapTypeClicked(View v) {
		int id = v.getId();
		int mapType = -1;
		switch (id) {
			case R.id.button_terrain:
				mapType = GoogleMap.MAP_TYPE_TERRAIN;
				break;
			case R.id.button_satellite:
				mapType = GoogleMap.MAP_TYPE_SATELLITE;
				break;
			case R.id.button_normal:
				mapType = GoogleMap.MAP_TYPE_NORMAL;
				break;
			case R.id.button_hybrid:
				mapType = GoogleMap.MAP_TYPE_HYBRID;
				break;
		}
		// An unknown button id leaves -1 and does nothing. The choice is saved only when it
		// changes, under "mapType" in "appSettings", which onCreate reads back.
		if (mapType != -1 && mMap.getMapType() != mapType) {
			mMap.setMapType(mapType);
			// Tallennetaan muutos
			SharedPreferences prefs = getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("mapType", mapType);
			editor.commit();
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("MapActivity", "onCreate");
		// Saved state is read before the extras, and the extras only ever set the flags to true,
		// so a mode restored as true stays on.
		if (savedInstanceState != null) {
			Log.v("MapActivity", "ladataan muuttujat");
			mBirdView = savedInstanceState.getBoolean("mBirdView");
			mPlaceView = savedInstanceState.getBoolean("mPlaceView");
			if (savedInstanceState.containsKey("mOrigPointLat")) {
				mOrigPoint = new LatLng(savedInstanceState.getDouble("mOrigPointLat"), savedInstanceState.getDouble("mOrigPointLon"));
			}
			if (savedInstanceState.containsKey("mPlacePointLat")) {
				mPlacePoint = new LatLng(savedInstanceState.getDouble("mPlacePointLat"), savedInstanceState.getDouble("mPlacePointLon"));
			}
			if (savedInstanceState.containsKey("mLocationId")) {
				mLocationId = savedInstanceState.getLong("mLocationId");
			}
		}
		Log.v("MapActivity", "setContentView");
		setContentView(R.layout.activity_map);
		// Created before the map listeners are set and before the first loadLocationsInBounds,
		// both of which use it.
		mMarkerMap = new HashMap<LatLng, XemaMarker>();

		// From SDK 11 the action bar offers up navigation, so the bottom button row is hidden and
		// the hybrid button is moved to the bottom edge.
		if (XemaUtils.isSdk11OrLater()) {
			Log.v("MapActivity", "setDisplayHomeAsUpEnabled");
			getActionBar().setDisplayHomeAsUpEnabled(true);
			// Piilotetaan alarivin painikkeet ja siirretään hybrid-painike alareunaan
			LinearLayout bottomButtons = (LinearLayout)findViewById(R.id.layout_bottombuttons);
			if (bottomButtons != null) {
				bottomButtons.setVisibility(View.GONE);
			}
			Button hybrid = (Button)findViewById(R.id.button_hybrid);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)hybrid.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			hybrid.setLayoutParams(layoutParams);
		}

		Log.v("MapActivity", "haetaan extrat");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Log.v("MapActivity", "on extraa");
			if(extras.containsKey("setBird") && extras.getBoolean("setBird")) {
				mBirdView = true;
			}
			if((extras.containsKey("setPlace") && extras.getBoolean("setPlace"))
				|| (extras.containsKey("setRecordPlace") && extras.getBoolean("setRecordPlace"))) {
				mPlaceView = true;
			}
		}

		// initialize map
		if (mMap == null) {
			Log.v("MapActivity", "map on null");
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				Log.v("MapActivity", "map on nyt kunnossa");
				Log.v("MapActivity", "map asetetaan tyyppi");
				// Asetetaan jo valmiiksi viimeksi valittu näkymätyyppi
				SharedPreferences prefs = getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
				int mapType = prefs.getInt("mapType", GoogleMap.MAP_TYPE_HYBRID);
				mMap.setMapType(mapType);
				Log.v("MapActivity", "map asetetaan oma paikka nakyviin");
				mMap.setMyLocationEnabled(true); // Laitetaan oma sijainti näkyviin
				if (extras != null) {
					Log.v("MapActivity", "on extraa");
					// The place from "place_lat"/"place_lon" is shown fixed; if "lat"/"lon" is
					// also given in place mode, the next block replaces it with a draggable marker
					// at that point.
					if (extras.containsKey("place_lat") && extras.containsKey("place_lon")) {
						Log.v("MapActivity", "paikan koordinaatit");
						final double latitude = extras.getDouble("place_lat");
						final double longitude = extras.getDouble("place_lon");
						Log.v("on paikka", "koordinaatit: " + latitude + ":" + longitude);

						mPlacePoint = new LatLng(latitude, longitude);
						if (mPlacePoint != null) {
							showLocationMarker(mPlacePoint, false);
						}
					}
					if (extras.containsKey("lat") && extras.containsKey("lon")) {
						Log.v("MapActivity", "linnun koordinaatit");
						final double latitude = extras.getDouble("lat");
						final double longitude = extras.getDouble("lon");

						mOrigPoint = new LatLng(latitude, longitude);
						if (mBirdView) {
							showBirdMarker(mOrigPoint);
						} else if (mPlaceView) {
							showLocationMarker(mOrigPoint, true);
						}
					}
				}

				// After recreation, the marker positions saved in onSaveInstanceState replace the
				// ones drawn from the extras, so dragged positions survive a rotation.
				if (savedInstanceState != null) {
					Log.v("MapActivity", "savedInstanceState != null");
					if (savedInstanceState.containsKey("mBirdLat")) {
						LatLng bird = new LatLng(savedInstanceState.getDouble("mBirdLat"), savedInstanceState.getDouble("mBirdLon"));
						showBirdMarker(bird);
					}
					if (savedInstanceState.containsKey("mPlaceLat")) {
						LatLng place = new LatLng(savedInstanceState.getDouble("mPlaceLat"), savedInstanceState.getDouble("mPlaceLon"));
						showLocationMarker(place, true);
					}
				}

				Log.v("MapActivity", "siirretaan kamera");
				// The camera centres on the bird marker, otherwise on the location marker,
				// otherwise on the last known device position, always at zoom 10.
				if (mBirdMarker != null) {
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mBirdMarker.getPosition(), 10));
				} else if (mPlaceMarker == null) {
					goToLastPosition();
				} else {
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPlaceMarker.getPosition(), 10));
				}
				
				Log.v("MapActivity", "animoidaan siirtyma");
				// It then zooms to level 17 over 2000 ms, which fires onCameraChange and loads
				// places for the tighter view.
				mMap.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);

				Log.v("MapActivity", "asetetaan listener");
				// Set a listener for presses on the map.
				mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				    @Override
				    public void onMapClick(LatLng point) {
				    	// siirrä merkintää siihen kohtaan, mistä käyttäjä painoi
				    	if (mBirdView) {
				    		showBirdMarker(point);
						} else if (mPlaceView) {
							// A tapped point is not a stored location, so the id is reset before
							// the marker moves.
							mLocationId = -1;
							showLocationMarker(point, true);
						}
				    }
				});
				mMap.setOnCameraChangeListener(this);
				mMap.setOnMarkerClickListener(this);
				// Loads places once for the first view, before any camera change arrives.
				loadLocationsInBounds(mMap.getProjection());
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_map, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (XemaUtils.isSdk11OrLater()) {
			// Up navigation finishes with no result set.
			if (item.getItemId() == android.R.id.home) {
				finish();
				return true;
			}
		}
		
		switch (item.getItemId()) {
			case R.id.menu_revert:
				// Both items still fall through to the superclass call, even after done has
				// finished the activity.
				revert(null);
				break;
			case R.id.menu_save:
				done(null);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	    savedInstanceState.putBoolean("mBirdView", mBirdView);
	    savedInstanceState.putBoolean("mPlaceView", mPlaceView);
	    // The original points and the current marker positions are stored under separate keys,
	    // because the markers may have been dragged or moved away from the original points.
	    if (mPlacePoint != null) {
	    	savedInstanceState.putDouble("mPlacePointLat", mPlacePoint.latitude);
	    	savedInstanceState.putDouble("mPlacePointLon", mPlacePoint.longitude);
	    }
	    if (mOrigPoint != null) {
	    	savedInstanceState.putDouble("mOrigPointLat", mOrigPoint.latitude);
	    	savedInstanceState.putDouble("mOrigPointLon", mOrigPoint.longitude);
	    }
	    if (mBirdMarker != null) {
	    	savedInstanceState.putDouble("mBirdLat", mBirdMarker.getPosition().latitude);
	    	savedInstanceState.putDouble("mBirdLon", mBirdMarker.getPosition().longitude);
	    }
	    if (mPlaceMarker != null) {
	    	savedInstanceState.putDouble("mPlaceLat", mPlaceMarker.getPosition().latitude);
	    	savedInstanceState.putDouble("mPlaceLon", mPlaceMarker.getPosition().longitude);
	    }
	    // Only a real id is saved; onCreate keeps the default -1 when the key is absent.
	    if (mLocationId != -1) {
	    	savedInstanceState.putLong("mLocationId", mLocationId);
	    }
	}
	
	public void revert(View v) {
		// Palautetaan paikka takaisin alkuperäiseen lähtöpaikkaan
		if (mOrigPoint != null) {
			if (mBirdView) {
				showBirdMarker(mOrigPoint);
			} else {
				if (mPlaceView) {
					mLocationId = -1;
					showLocationMarker(mOrigPoint, true);
				}
			}
		}
	}

}
