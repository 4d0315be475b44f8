/*
 * Opens the record form from the records screen and then uses MapActivity in two roles: the bird
 * map, opened by the form's map button, and the place map, opened by the second child of the place
 * field's row. Each map is built from the intent the form started and given two seconds of
 * main-looper time. It is then tapped with touch events at pixels computed from its visible region
 * and closed through its menu, and giveBack passes the result to the form. Assertions read the
 * form's fields, the stored places and the marker drawables, which icons reads from private fields
 * by reflection.
 */
package fi.iki.xemalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fi.iki.z7.database.LocationsSchema;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;

/**
 * The bird's position and the record's place picked on the map, from the record form. The map is
 * the Maps stand-in: a tap on the fragment's view is a tap on the map at that pixel.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * This is rebuilt before every test, so each test starts from a fresh form.
	 */
	private NewRecordActivity form;

	@Before
	public void startApp() throws Exception {
		// The association preference is written before start, so the app sees it from launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("appSettings", 0).edit()
				.putString("defaultAssociation", "Tringa").commit();
		RecordsActivity records = AppRun.start();
		// The add-new item starts the form, and its recorded intent is built into the activity
		// below.
		shadowOf(records).clickMenuItem(R.id.menu_addnew);
		form = Robolectric.buildActivity(NewRecordActivity.class, shadowOf(records).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void birdMapOpensAtThePlaceWithTheAreasStoredPlaces() throws Exception {
		choosePlace("Vanhankaupunginlahti");
		MapActivity map = openBirdMap();

		VisibleRegion region = map(map).getProjection().getVisibleRegion();
		// The centre of the view is the mean of its far-left and near-right corners, checked to
		// within 1e-9.
		assertEquals(60.2050, (region.farLeft.latitude + region.nearRight.latitude) / 2, 1e-9);
		assertEquals(24.9980, (region.farLeft.longitude + region.nearRight.longitude) / 2, 1e-9);
		// Markers are listed in the order they were created, and two exist before any tap.
		assertEquals(list(R.drawable.havainnoija, R.drawable.torni), icons(map));
	}

	@Test
	public void birdMapTapAndDoneFillTheBirdPosition() throws Exception {
		choosePlace("Vanhankaupunginlahti");
		MapActivity map = openBirdMap();
		// The tap adds a third marker with the xema drawable.
		LatLng point = tap(map, 250, 100);
		assertEquals(list(R.drawable.havainnoija, R.drawable.torni, R.drawable.xema), icons(map));
		shadowOf(map).clickMenuItem(R.id.menu_save);
		giveBack(map);

		// The field holds lat:lon text, and 1e-4 allows for rounding in that text.
		String[] bird = text(R.id.editText_place_bird).split(":");
		assertEquals(point.latitude, Double.parseDouble(bird[0]), 1e-4);
		assertEquals(point.longitude, Double.parseDouble(bird[1]), 1e-4);
	}

	@Test
	public void placeMapTapOnAStoredPlaceSetsThatPlace() throws Exception {
		// The fix is simulated before the map opens. The tap below needs the stored place inside
		// the visible region, or its computed pixel falls outside the view.
		deviceAt(60.1856, 24.8847);
		MapActivity map = openPlaceMap();
		tap(map, new LatLng(60.1856, 24.8847));
		shadowOf(map).clickMenuItem(R.id.menu_save);
		giveBack(map);

		// A tap exactly on a stored place makes it the record's place, shown as place, town.
		assertEquals("Seurasaari, Helsinki", text(R.id.editText_place));
	}

	@Test
	public void placeMapNewPointIsSavedInTheLocationEditor() throws Exception {
		deviceAt(60.1856, 24.8847);
		MapActivity map = openPlaceMap();
		// Pixel 40,40 holds no stored place, so saving sends the form on to the location editor
		// with the point's coordinates.
		LatLng point = tap(map, 40, 40);
		shadowOf(map).clickMenuItem(R.id.menu_save);
		giveBack(map);

		// peek leaves the request queued, so giveBack can take the same intent later.
		Intent editorIntent = shadowOf(form).peekNextStartedActivityForResult().intent;
		LocationEditor editor = Robolectric.buildActivity(LocationEditor.class, editorIntent).setup().get();
		String[] wgs = ((EditText) editor.findViewById(R.id.editText_wgs)).getText().toString().split(":");
		assertEquals(point.latitude, Double.parseDouble(wgs[0]), 1e-4);
		assertEquals(point.longitude, Double.parseDouble(wgs[1]), 1e-4);
		((EditText) editor.findViewById(R.id.editText_place)).setText("Oma kallio");
		((EditText) editor.findViewById(R.id.editText_town)).setText("Helsinki");
		// Saving stores the new place with modified = 1 and returns it to the form.
		shadowOf(editor).clickMenuItem(R.id.menu_save);
		giveBack(editor);

		assertEquals("Oma kallio, Helsinki", text(R.id.editText_place));
		assertEquals(1, AppRun.count(LocationsContentProvider.contentUri, LocationsSchema.placePrefix + " = ? AND modified = 1",
				"Oma kallio"));
		// Seurasaari, where the map was opened, lies in the view around the new place.
		assertEquals(list(R.drawable.havainnoija, R.drawable.torni, R.drawable.torni_oranssi), icons(openPlaceMap()));
	}

	/** A stored place picked and then left, by a tap elsewhere or by revert, is not the record's place. */
	@Test
	public void placeMapMarkerMovedOffAStoredPlaceForgetsIt() throws Exception {
		deviceAt(60.1856, 24.8847);
		MapActivity map = openPlaceMap();
		// The second tap moves the marker off the stored place, so the place is forgotten and the
		// editor gets the new point.
		tap(map, new LatLng(60.1856, 24.8847));
		LatLng point = tap(map, 40, 40);
		shadowOf(map).clickMenuItem(R.id.menu_save);
		giveBack(map);
		assertEquals("", text(R.id.editText_place));
		Intent editor = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(LocationEditor.class.getName(), editor.getComponent().getClassName());
		assertEquals(point.latitude, Double.parseDouble(editor.getStringExtra("wgsCoords").split(":")[0]), 1e-4);

		((EditText) form.findViewById(R.id.editText_place_bird)).setText("60.1860:24.8850");
		// After revert the marker returns to the bird position, so the place stays empty. The
		// editor then gets the bird's coordinates without trailing zeros, as 60.186:24.885.
		map = openPlaceMap();
		tap(map, new LatLng(60.1856, 24.8847));
		shadowOf(map).clickMenuItem(R.id.menu_revert);
		shadowOf(map).clickMenuItem(R.id.menu_save);
		giveBack(map);
		assertEquals("", text(R.id.editText_place));
		assertEquals("60.186:24.885", shadowOf(form).getNextStartedActivityForResult().intent.getStringExtra("wgsCoords"));
	}

	@Test
	public void revertLeavesTheBirdPositionAsItWas() throws Exception {
		((EditText) form.findViewById(R.id.editText_place_bird)).setText("60.1856:24.8847");
		MapActivity map = openBirdMap();
		// Revert undoes the tap, so the field keeps its exact text.
		tap(map, 30, 30);
		shadowOf(map).clickMenuItem(R.id.menu_revert);
		shadowOf(map).clickMenuItem(R.id.menu_save);
		giveBack(map);

		assertEquals("60.1856:24.8847", text(R.id.editText_place_bird));
	}

	@Test
	public void chosenMapTypeIsKept() throws Exception {
		MapActivity map = openBirdMap();
		// With nothing stored under mapType, the map opens as hybrid.
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(map).getMapType());
		map.findViewById(R.id.button_satellite).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(map).getMapType());
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE,
				RuntimeEnvironment.getApplication().getSharedPreferences("appSettings", 0).getInt("mapType", -1));
		// A map opened after this one closes reads the saved satellite type.
		map.finish();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(openBirdMap()).getMapType());
	}

	// helpers

	private void choosePlace(String place) {
		form.findViewById(R.id.editText_place).performClick();
		Intent list = shadowOf(form).getNextStartedActivityForResult().intent;
		// The place list's result is passed back by hand, with the place's id under selectedId.
		shadowOf(form).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("selectedId", placeId(place)));
	}

	private static long placeId(String place) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LocationsContentProvider.contentUri,
				new String[] { "_id" }, "place_fi = ?", new String[] { place }, null);
		try {
			// The place must exist, because with no row getLong throws on the empty cursor.
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	private static void deviceAt(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// simulateLocation delivers the fix through the shadow LocationManager.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
	}

	private MapActivity openBirdMap() {
		form.findViewById(R.id.button_map).performClick();
		return openMap();
	}

	private MapActivity openPlaceMap() {
		ViewGroup row = (ViewGroup) form.findViewById(R.id.editText_place).getParent();
		// The second child of the place field's row is the button that opens the place map.
		row.getChildAt(1).performClick();
		return openMap();
	}

	/** Starts the map the form asked for and lets its opening animation finish. */
	private MapActivity openMap() {
		// peek keeps the request queued so that giveBack can fetch the same intent.
		Intent intent = shadowOf(form).peekNextStartedActivityForResult().intent;
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		// Two seconds of looper time let the delayed work of the opening animation run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		return map;
	}

	/** Hands the finished activity's result to the form, as the system does. */
	private void giveBack(Activity done) {
		// The activity must already be finishing, through save or revert, before its result is
		// handed over.
		assertTrue(done.isFinishing());
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private String text(int id) {
		return ((EditText) form.findViewById(id)).getText().toString();
	}

	private static GoogleMap map(MapActivity map) {
		return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static LatLng tap(MapActivity map, LatLng point) {
		View view = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
		VisibleRegion r = map(map).getProjection().getVisibleRegion();
		// This is the inverse of the next method's mapping: x grows with longitude from the left
		// edge and y with falling latitude from the top. For example, a point a quarter of the way
		// across in longitude gives x = width / 4.
		float x = (float) ((point.longitude - r.farLeft.longitude) / (r.nearRight.longitude - r.farLeft.longitude) * view.getWidth());
		float y = (float) ((r.farLeft.latitude - point.latitude) / (r.farLeft.latitude - r.nearRight.latitude) * view.getHeight());
		return tap(map, x, y);
	}

	/** Taps the map at the pixel and returns the point there. */
	private static LatLng tap(MapActivity map, float x, float y) {
		View view = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
		VisibleRegion r = map(map).getProjection().getVisibleRegion();
		// This maps the view linearly onto the visible region. For example, with a 500 px tall
		// view spanning latitudes 60.3 to 60.1, y = 100 gives 60.3 - 0.2 * 0.2 = 60.26.
		LatLng point = new LatLng(r.farLeft.latitude - y / view.getHeight() * (r.farLeft.latitude - r.nearRight.latitude),
				r.farLeft.longitude + x / view.getWidth() * (r.nearRight.longitude - r.farLeft.longitude));
		// Down and up at the same pixel with zero times make a tap, not a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		return point;
	}

	/** The drawables of the map's markers, in the order they were added (the stand-in keeps no public list). */
	private static List<Integer> icons(MapActivity map) throws Exception {
		List<Integer> icons = new ArrayList<Integer>();
		// The fields are read by name, so renaming markers, options, icon or resourceId in the
		// map's classes breaks this helper.
		for (Object marker : (List<?>) read(map(map), "markers")) {
			icons.add((Integer) read(read(read(marker, "options"), "icon"), "resourceId"));
		}
		return icons;
	}

	private static Object read(Object owner, String name) throws Exception {
		// getDeclaredField only looks at the object's own class, not its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Builds a List so that equals can compare it with the result of icons.
	 */
	private static List<Integer> list(Integer... ids) {
		List<Integer> l = new ArrayList<Integer>();
		for (Integer id : ids) {
			l.add(id);
		}
		return l;
	}
}
