/*
 * Drives the app's Tiira features end to end under Robolectric: sign-in and server choice on the
 * settings screen, uploads from the record list's context menu, from export-all and from saving
 * the form, the failure dialog for each error, and the start-screen ad. Most tests call serve
 * first, which starts a TiiraServer and writes signed-in preferences that point at it. They then
 * insert records through the content providers, walk the list with openFirstPlace, and poll with
 * AppRun.until or untilDrawn until the asynchronous work shows. The server field lets stopServer
 * stop whichever instance a test left running. The last two tests use no server: answering feeds
 * fixed SOAP replies to an invocation.
 */
package fi.iki.xemalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.calnetra.client.envelope.SoapEnvelope;
import com.calnetra.client.exception.SoapException;
import com.calnetra.client.handler.ResultHandler;
import com.calnetra.transport.AsyncInvocation;
import com.calnetra.transport.HttpTransport;
import com.calnetra.transport.http.DefaultInvocationFactory;
import com.calnetra.transport.http.HttpResponseData;

import fi.iki.z7.core.tiira.soap.KukaOlenRequest;
import fi.iki.z7.core.tiira.soap.KukaOlenResponse;
import fi.iki.z7.core.tiira.soap.LataaHavaintoObserver;
import fi.iki.z7.core.tiira.soap.LataaHavaintoResponse;
import fi.iki.z7.core.tiira.soap.LataaHavaintoRiviObserver;
import fi.iki.z7.core.tiira.soap.LataaHavaintoRiviResponse;
import fi.iki.z7.core.tiira.soap.SoapFault;
import fi.iki.z7.tiira.SubmitResult;
import fi.iki.z7.tiira.TiiraChecksumCalculator;
import fi.iki.z7.tiira.UploadListener;
import fi.iki.z7.tiira.server.TiiraServer;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;
import fi.iki.z7.xemalite.providers.ObserversContentProvider;
import fi.iki.z7.xemalite.providers.RecordContentProvider;
import fi.iki.z7.xemalite.providers.SpeciesContentProvider;
import fi.iki.z7.xemalite.providers.StatusContentProvider;

/**
 * Tiira sign-in, uploads and the ad, against the local replacement of the Tiira server. The "use
 * Tiira" box stays behind the full-version notice, so each test begins as the full edition would
 * leave things: Tiira in use, a valid login, and the user name and password hash stored. The
 * invocation cases take fixed replies instead of the server's.
 */
@RunWith(RobolectricTestRunner.class)
public class TiiraTest {

	/**
	 * The account the server accepts; tests that want an authentication failure sign in or store a
	 * hash of another password.
	 */
	private static final String USER = "lintu";
	private static final String PASSWORD = "salasana";
	/**
	 * Matches one record by id and exported flag; callers pass the id and "1" or "0", and may
	 * append more conditions, as the context-menu test adds tiira_uploadid.
	 */
	private static final String RECORD_EXPORTED = "_id = ? AND exported_to_tiira = ?";

	/**
	 * The running server of the current test, reassigned each time serve runs, so stopServer stops
	 * the last one started.
	 */
	private TiiraServer server;

	/** Stops the server and drops the process-wide database helper, so each test has its own database. */
	@After
	public void stopServer() throws Exception {
		// Stays null in tests that never call serve, such as the two invocation tests.
		if (server != null) {
			server.stop();
		}
		AppRun.newDatabase();
	}

	/** Starts the server and stores the settings of a signed-in full edition, pointing at it. */
	private SharedPreferences serve(String serverUser, String serverPassword, boolean noRights) throws Exception {
		// Port 0 lets the server pick its port, which the preferences then read back through
		// getPort. "Etu" and "Suku" come back as the user's name "Etu Suku". In the tests,
		// non-null server credentials lead to a server-authentication failure until they are
		// entered, and noRights leads to a refused upload.
		server = TiiraServer.start(0, USER, PASSWORD, "Etu", "Suku", serverUser, serverPassword, noRights);
		// Mode 0 is MODE_PRIVATE; the password is stored as its MD5 hash, the same form the
		// sign-in test expects the app to write.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("appSettings", 0);
		// commit writes synchronously, so an activity built right after already reads these
		// values.
		prefs.edit().putBoolean("useTiira", true).putBoolean("tiiraValidLogin", true)
				.putString("tiiraUsername", USER).putString("tiiraPassword", TiiraChecksumCalculator.md5(PASSWORD))
				.putString("tiiraServerAddress", "http://127.0.0.1:" + server.getPort()).commit();
		return prefs;
	}

	/**
	 * Takes alternating key and value arguments and stores every value as its String.valueOf text,
	 * so numbers go in as strings and a null as "null"; an odd count throws on the last key.
	 */
	private static ContentValues values(Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return v;
	}

	/**
	 * Returns the new row's id, parsed from the last path segment of the URI the provider hands
	 * back.
	 */
	private static long insert(Uri uri, ContentValues v) {
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v)
				.getLastPathSegment());
	}

	/**
	 * An empty args array becomes null selection arguments. With no matching row, moveToFirst
	 * fails and getLong throws, so callers rely on the row existing, such as the CYGCYG species or
	 * any status.
	 */
	private static long firstId(Uri uri, String selection, String... args) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { "_id" },
				selection, args.length == 0 ? null : args, null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	private static long insertRecord(String date, int... individuals) {
		// Places the record at 60.2, 24.99 in Helsinki; the export-all test contrasts it with a
		// record at 59.33, 18.06 that it expects to stay unsent.
		return insertRecord(date, 60.2, 24.99, individuals);
	}
	/** Stores a record as NewRecordActivity does: one row per count, each with a status, and one observer. */
	private static long insertRecord(String date, double lat, double lon, int... individuals) {
		// Each call inserts its own location and observer rows, so records in one test never share
		// them.
		long place = insert(LocationsContentProvider.contentUri, values("town_fi", "Helsinki",
				"place_fi", "Vanhankaupunginlahti", "country_fi", "Suomi", "coordinate_wgs", lat + ":" + lon,
				"coordinate_wgs_lat", lat, "coordinate_ykj_lon", lon, "modified", 1));
		long observer = insert(ObserversContentProvider.CONTENT_URI, values("firstName", "Olli", "lastName", "Tarkkailija"));
		// exported_to_tiira and notiiraexp start at 0, the state the upload paths look for; the
		// export-all test sets one or the other to 1 to keep a record from being sent.
		long record = insert(RecordContentProvider.recordsUri, values(
				"species_id", firstId(SpeciesContentProvider.speciesContentUri, "abbrev = ?", "CYGCYG"),
				"date_start", date, "date_stop", "", "time_start", "08:00", "time_stop", "", "location_id", place,
				"location_acc", -1, "bird_coords", "", "bird_acc", -1, "located", 1, "moreinfo", "",
				"atlasindex_id", -1, "savingtime", "01.05.2024 12:00", "hidden", 0, "cumulative", 0,
				"belongsto", -1, "indirect", 0, "weather", "", "exported", 0, "exported_to_tiira", 0,
				"tiira_uploadid", "", "notiiraexp", 0));
		// Any status will do; this first status row is linked to every count row.
		long status = firstId(StatusContentProvider.statusContentUri, null);
		// Each count becomes its own row: insertRecord(d, 2, 5) gives two rows, which the
		// export-all test sees sent as maara 2 with the observation and as a separate row with
		// maara 5.
		for (int n : individuals) {
			long row = insert(RecordContentProvider.recordRowsUri, values("record_id", record, "individuals", n,
					"time_bird_start", "", "time_bird_stop", "", "exported_to_tiira", 0, "flock", -1, "nesting", 0,
					"twitched", 0, "moreinfo_row", "", "sex_id", -1, "age_id", -1, "dress_id", -1));
			insert(RecordContentProvider.status2RecordRowUri, values("record_id", row, "status_id", status));
		}
		// One observer, whose names reach the server as "Olli Tarkkailija" in havainnoijat.
		insert(RecordContentProvider.observer2RecordUri, values("record_id", record, "observer_id", observer));
		return record;
	}

	/** Like AppRun.until, but lets the clock run a frame each time, so the list lays out what its loader gave. */
	private static void untilDrawn(Callable<Boolean> condition) {
		AppRun.until(() -> {
			// Advancing the paused main looper by 20 ms per check runs posted layout and loader
			// callbacks before the condition reads the list.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.call();
		});
	}

	/** Starts the list again over the stored records and clicks its first row down to one date and place. */
	private static RecordsActivity openFirstPlace() {
		RecordsActivity activity = AppRun.start();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// A date row leaves the place id "null", a place row the species id.
		for (int shown : new int[] { R.id.record_startdate, R.id.record_place, R.id.record_species_id }) {
			// Waiting until the view is no longer "null" ensures the first row belongs to the
			// current level and not to the one just left.
			untilDrawn(() -> list.getChildCount() > 0
					&& !"null".equals(((TextView) list.getChildAt(0).findViewById(shown)).getText().toString()));
			// The record level is only waited for, not clicked, so callers can long-press or open
			// its first record.
			if (shown != R.id.record_species_id) {
				list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
			}
		}
		return activity;
	}

	/** Long-presses the first record of the list and picks "send to Tiira" in its context menu. */
	private static void sendFirstRecord(RecordsActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		untilDrawn(() -> list.getChildCount() > 0);
		// performLongClick returns true only when a listener handled it; the menu it opens is the
		// latest dialog, read back as an AlertDialog.
		assertTrue(list.getChildAt(0).performLongClick());
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Finds the item by its label rather than its position, so a change in the menu's order
		// does not break the test.
		for (int i = 0; i < items.getCount(); i++) {
			if (activity.getString(R.string.menu_export_tiira).equals(items.getItemAtPosition(i).toString())) {
				items.performItemClick(null, i, items.getItemIdAtPosition(i));
				return;
			}
		}
		// Reached only when no item carries the Tiira label.
		throw new AssertionError("no Tiira item in the context menu");
	}

	private static void assertUploadFails(RecordsActivity activity, int reason) {
		// The same first record is sent again on each call, so it must still be listed after the
		// previous failure.
		sendFirstRecord(activity);
		assertFailureShown(activity, reason);
	}

	/** Waits for the Tiira failure dialog, checks that it gives the reason, and closes it. */
	private static void assertFailureShown(Activity activity, int reason) {
		String failed = activity.getString(R.string.text_tiira_save_failed);
		// The upload answers off the main thread, so this polls until the latest dialog is a
		// showing alert whose message starts with the generic failure text.
		AppRun.until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing()
					&& shadowOf((AlertDialog) d).getMessage().toString().startsWith(failed);
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// The specific reason must appear in the same message; the assertion prints the whole
		// message when it is missing.
		assertTrue(message, message.contains(activity.getString(reason)));
		// Dismissing keeps the next wait from finding this same dialog still showing.
		dialog.dismiss();
	}

	/** Every network the device knows is disconnected. */
	private static void goOffline() {
		// Sets every network the ConnectivityManager lists to disconnected through its shadow, so
		// the next sign-in or upload reports no connection.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo network : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	private static void waitForText(TextView view, String text) {
		// The status line and similar views are updated asynchronously, so the exact text is
		// polled for.
		AppRun.until(() -> text.equals(view.getText().toString()));
	}

	@Test
	public void signInShowsTheUsersNameOrTheFailureOrNoConnection() throws Exception {
		SharedPreferences prefs = serve(null, null, false);
		// serve stores a login; removing it checks that sign-in itself writes the user name and
		// hash back.
		prefs.edit().remove("tiiraUsername").remove("tiiraPassword").commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		TextView status = (TextView) settings.findViewById(R.id.textView_tiira_status);

		signIn(settings, PASSWORD);
		waitForText(status, settings.getString(R.string.title_settings_tiira_status_signed, "Etu Suku"));
		assertEquals(USER, prefs.getString("tiiraUsername", null));
		assertEquals(TiiraChecksumCalculator.md5(PASSWORD), prefs.getString("tiiraPassword", null));
		assertEquals("Etu Suku", prefs.getString("tiiraSaverName", null));

		// A wrong password must set tiiraValidLogin to false; the default true in getBoolean makes
		// the check fail if the key is missing.
		signIn(settings, "vaara");
		waitForText(status, settings.getString(R.string.title_settings_tiira_status_auth_fail));
		assertEquals(false, prefs.getBoolean("tiiraValidLogin", true));

		// Offline with the right password, the status must say no connection, not a failed login.
		goOffline();
		signIn(settings, PASSWORD);
		waitForText(status, settings.getString(R.string.title_settings_tiira_status_no_connection));
	}

	private static void signIn(SettingsActivity settings, String password) {
		((EditText) settings.findViewById(R.id.editText_username)).setText(USER);
		((EditText) settings.findViewById(R.id.editText_password)).setText(password);
		// performClick returns true only if the button has a click listener.
		assertTrue(settings.findViewById(R.id.button_sign_in).performClick());
	}

	@Test
	public void chosenServerAndItsCredentialsAreStoredAndUsed() throws Exception {
		// The server demands the server credentials palvelin and tunnus, so with them not yet
		// stored the status first shows the server-authentication failure.
		SharedPreferences prefs = serve("palvelin", "tunnus", false);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		TextView status = (TextView) settings.findViewById(R.id.textView_tiira_status);
		waitForText(status, settings.getString(R.string.title_settings_tiira_status_server_auth_fail));

		// Choosing the test server stores 1 as tiiraServer at once, before any other button is
		// pressed.
		assertTrue(settings.findViewById(R.id.radioButton_test).performClick());
		assertEquals(1, prefs.getInt("tiiraServer", 0));
		((EditText) settings.findViewById(R.id.editText_server_username)).setText("palvelin");
		((EditText) settings.findViewById(R.id.editText_server_password)).setText("tunnus");
		// Setting the server stores the credentials and signs in again, after which the status
		// shows the user's name.
		assertTrue(settings.findViewById(R.id.button_set_server).performClick());
		waitForText(status, settings.getString(R.string.title_settings_tiira_status_signed, "Etu Suku"));
		assertEquals("palvelin", prefs.getString("tiiraServerUserName", null));
		assertEquals("tunnus", prefs.getString("tiiraServerPassword", null));
	}

	@Test
	public void contextMenuSendsOneRecordAndTheListShowsItExported() throws Exception {
		serve(null, null, false);
		AppRun.start();
		long record = insertRecord("2024-05-01", 3);
		RecordsActivity activity = openFirstPlace();
		sendFirstRecord(activity);
		// One count gives exactly one observation; the fields below are those the server recorded
		// from it.
		AppRun.until(() -> server.getObservations().size() == 1);
		Map<String, String> sent = server.getObservations().get(0);
		assertEquals("CYGCYG", sent.get("laji"));
		assertEquals("Helsinki", sent.get("kunta"));
		assertEquals("Vanhankaupunginlahti", sent.get("paikka"));
		// 2024-05-01 is sent as 1.5.2024, without leading zeros.
		assertEquals("1.5.2024", sent.get("pvm1"));
		assertEquals("Olli Tarkkailija", sent.get("havainnoijat"));
		assertEquals("3", sent.get("maara"));
		// The local record is marked exported and gets tiira_uploadid 1, the id of the server's
		// first observation.
		AppRun.until(() -> AppRun.count(RecordContentProvider.recordsUri, RECORD_EXPORTED + " AND tiira_uploadid = ?",
				Long.toString(record), "1", "1") == 1);
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The list reloads, and its first row's exported box becomes checked.
		untilDrawn(() -> list.getChildCount() > 0
				&& ((CheckBox) list.getChildAt(0).findViewById(R.id.record_tiiraexported)).isChecked());
	}

	@Test
	public void exportAllSendsEveryUnexportedRecordInFinlandWithItsRows() throws Exception {
		serve(null, null, false);
		RecordsActivity activity = AppRun.start();
		// Four records: one outside Finland, one already exported, one marked notiiraexp, and one
		// with two counts; only the last is expected to be sent.
		long abroad = insertRecord("2024-05-02", 59.33, 18.06, 1);
		ContentResolver cr = activity.getContentResolver();
		// insertRecord's id is appended to the records URI to update that single row.
		cr.update(Uri.withAppendedPath(RecordContentProvider.recordsUri, Long.toString(insertRecord("2024-05-02", 3))),
				values("exported_to_tiira", 1), null, null);
		cr.update(Uri.withAppendedPath(RecordContentProvider.recordsUri, Long.toString(insertRecord("2024-05-02", 4))),
				values("notiiraexp", 1), null, null);
		long record = insertRecord("2024-05-02", 2, 5);
		// Export-all asks for confirmation first; the positive button starts it.
		shadowOf(activity).clickMenuItem(R.id.menu_export_all_tiira);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Once the eligible record is flagged, the counts below show nothing else reached the
		// server.
		AppRun.until(() -> AppRun.count(RecordContentProvider.recordsUri, RECORD_EXPORTED, Long.toString(record), "1") == 1);
		assertEquals(1, server.getObservations().size());
		// The first count (2) travels with the observation, which reports 2 rows in all; the
		// second count (5) is sent as a separate row linked to observation 1.
		assertEquals("2", server.getObservations().get(0).get("maara"));
		assertEquals("2", server.getObservations().get(0).get("havaintoriveja"));
		assertEquals(1, server.getRows().size());
		assertEquals("1", server.getRows().get(0).get("havaintotunnus"));
		assertEquals("5", server.getRows().get(0).get("maara"));
		// Both count rows of the sent record are flagged exported.
		assertEquals(2, AppRun.count(RecordContentProvider.recordRowsUri, "record_id = ? AND exported_to_tiira = ?",
				Long.toString(record), "1"));
		// The record outside Finland keeps exported_to_tiira 0.
		assertEquals(1, AppRun.count(RecordContentProvider.recordsUri, RECORD_EXPORTED, Long.toString(abroad), "0"));
		// The progress dialog has closed with its "export done" notice.
		assertEquals(activity.getString(R.string.text_export_done), ShadowToast.getTextOfLatestToast());
	}

	/** Opens the first record of the list in the form. */
	private static NewRecordActivity openFirstRecord() {
		RecordsActivity activity = openFirstPlace();
		ListView list = (ListView) activity.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// Clicking a record starts the form through an intent, which Robolectric records but does
		// not launch, so the form is built from that intent.
		return Robolectric.buildActivity(NewRecordActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void savingARecordInTheFormUploadsItWhenAutoUploadIsOn() throws Exception {
		// autoSaveToTiira makes saving the form upload the record as well.
		serve(null, null, false).edit().putBoolean("autoSaveToTiira", true).commit();
		AppRun.start();
		long record = insertRecord("2024-05-03", 4);
		// The form is saved unchanged, so the sent fields match what insertRecord stored.
		shadowOf(openFirstRecord()).clickMenuItem(R.id.menu_save);
		AppRun.until(() -> AppRun.count(RecordContentProvider.recordsUri, RECORD_EXPORTED, Long.toString(record), "1") == 1);
		assertEquals("CYGCYG", server.getObservations().get(0).get("laji"));
		assertEquals("3.5.2024", server.getObservations().get(0).get("pvm1"));
		assertEquals("4", server.getObservations().get(0).get("maara"));
	}

	@Test
	public void aFailedUploadAfterSaveShowsItsReasonInTheForm() throws Exception {
		// With noRights the server refuses the upload, and the form itself must show the reason.
		serve(null, null, true).edit().putBoolean("autoSaveToTiira", true).commit();
		AppRun.start();
		long record = insertRecord("2024-05-03", 4);
		NewRecordActivity form = openFirstRecord();
		shadowOf(form).clickMenuItem(R.id.menu_save);
		assertFailureShown(form, R.string.text_tiira_save_no_rights);
		// The refused record keeps exported_to_tiira 0.
		assertEquals(1, AppRun.count(RecordContentProvider.recordsUri, RECORD_EXPORTED, Long.toString(record), "0"));
	}

	@Test
	public void eachUploadFailureShowsItsOwnReasonAndTheRecordStaysUnexported() throws Exception {
		SharedPreferences prefs = serve(null, null, false);
		AppRun.start();
		// A date after today: the server refuses the record.
		long record = insertRecord("2999-05-01", 1);
		RecordsActivity activity = openFirstPlace();

		// Each case changes one thing and sends the same record again: the stored password hash, a
		// server refusing rights, a server demanding credentials, no server, then no network.
		assertUploadFails(activity, R.string.text_tiira_save_datafail);
		prefs.edit().putString("tiiraPassword", TiiraChecksumCalculator.md5("vaara")).commit();
		assertUploadFails(activity, R.string.text_tiira_save_auth_fail);
		// The right hash is restored first, so only the server change causes the next failure.
		prefs.edit().putString("tiiraPassword", TiiraChecksumCalculator.md5(PASSWORD)).commit();
		// The old server is stopped before serve starts a new one and writes the new port into the
		// preferences.
		server.stop();
		serve(null, null, true);
		assertUploadFails(activity, R.string.text_tiira_save_no_rights);
		server.stop();
		serve("palvelin", "tunnus", false);
		assertUploadFails(activity, R.string.text_tiira_save_server_auth_fail);
		// With the last server stopped, nothing answers at the stored address, which must give the
		// unknown-error text rather than the offline one.
		server.stop();
		assertUploadFails(activity, R.string.text_tiira_save_unknown_error);
		goOffline();
		assertUploadFails(activity, R.string.text_tiira_save_no_connection);

		// server is the last instance started, which received nothing; the record and its only
		// count row stay unexported.
		assertEquals(0, server.getObservations().size());
		assertEquals(1, AppRun.count(RecordContentProvider.recordsUri, RECORD_EXPORTED, Long.toString(record), "0"));
		assertEquals(1, AppRun.count(RecordContentProvider.recordRowsUri, "exported_to_tiira = ?", "0"));
	}

	@Test
	public void startShowsTheAdHidesItAndSignsIn() throws Exception {
		AppRun.start();
		SharedPreferences prefs = serve(null, null, false);
		// Without a saver name, starting the list is expected to sign in again and store the name
		// the server returns.
		prefs.edit().remove("tiiraSaverName").commit();
		RecordsActivity activity = Robolectric.buildActivity(RecordsActivity.class).setup().get();
		// Idling the main looper lets the ad be laid out and given its image before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView ad = (ImageView) activity.findViewById(R.id.tiira_ad_view);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(ad.getDrawable() != null);
		AppRun.until(() -> "Etu Suku".equals(prefs.getString("tiiraSaverName", null)));
		assertTrue(ad.performClick());
		// Clicking the ad opens its page on the stored server address through a view intent.
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1:" + server.getPort() + "/mobile/mainos.php", open.getDataString());
		// After that the ad view goes away.
		AppRun.until(() -> ad.getVisibility() == View.GONE);
	}

	/** An invocation whose sends answer in turn: null as no connection, a Fault body with status 500, else 200. */
	private static <R> AsyncInvocation<R, SoapFault> answering(Class<R> type, final String... replies) {
		// A one-element array lets the anonymous transport count its sends: the n-th send takes
		// replies[n], and a send past the last reply throws ArrayIndexOutOfBoundsException.
		final int[] sent = { 0 };
		// The transport ignores envelope, endpoint and action, so the fixed request and address
		// only have to be well formed.
		return new DefaultInvocationFactory(new HttpTransport() {
			@Override
			public HttpResponseData send(SoapEnvelope envelope, String endpoint, String soapAction) throws IOException {
				String reply = replies[sent[0]++];
				if (reply == null) {
					throw new IOException("no connection");
				}
				// A reply containing <Fault> comes back with HTTP 500, the status a SOAP fault
				// uses; any other reply with 200.
				return new HttpResponseData(new ByteArrayInputStream(reply.getBytes("UTF-8")),
						reply.contains("<Fault>") ? 500 : 200);
			}
		}).createInvocation("http://127.0.0.1/", new KukaOlenRequest(USER, "0a1b", "KEY"), "", type, SoapFault.class);
	}

	@Test
	public void anInvocationRunAgainAfterAFailureTellsOnlyItsResult() {
		// The null first reply makes the first run fail as no connection; the second reply is a
		// normal answer with the user's names.
		AsyncInvocation<KukaOlenResponse, SoapFault> login = answering(KukaOlenResponse.class, null, "<Envelope><Body>"
				+ "<kukaOlenResponse><etunimi>Etu</etunimi><sukunimi>Suku</sukunimi></kukaOlenResponse></Body></Envelope>");
		List<String> told = new ArrayList<String>();
		login.setCallback(new ResultHandler<KukaOlenResponse, SoapFault>() {
			public void handleResult(AsyncInvocation<KukaOlenResponse, SoapFault> run) {
				told.add(run.getResult() == null ? "no result" : run.getResult().getFullName());
			}

			public void handleFault(AsyncInvocation<KukaOlenResponse, SoapFault> run, SoapException e) {
				told.add("fault");
			}
		});
		// The expected list shows the failed run reporting twice, as a fault and then as a result
		// with none.
		login.execute();
		AppRun.until(() -> told.size() == 2);
		login.execute();
		// Waiting for at least three entries, not exactly three, lets an extra callback from the
		// second run show up in the comparison below.
		AppRun.until(() -> told.size() >= 3);
		assertEquals(Arrays.asList("fault", "no result", "Etu Suku"), told);
	}

	@Test
	public void anUploadFaultWithoutAReasonIsToldByItsFaultString() {
		// A fault with a faultstring but no reason element, which both upload observers must turn
		// into WRONG_CREDIENTALS.
		String fault = "<Envelope><Body><Fault><faultcode>Client</faultcode>"
				+ "<faultstring>autentikointivirhe</faultstring></Fault></Body></Envelope>";
		List<SubmitResult> told = new ArrayList<SubmitResult>();
		// onResult and onFinished both record the result, so two entries in all mean each upload
		// reported once.
		UploadListener listener = new UploadListener() {
			public void onProgress(long id, int progress) {
			}

			public void onResult(long id, SubmitResult result, String message) {
				told.add(result);
			}

			public void onMessage(long id, String tiiraId) {
			}

			public void onFinished(long id, SubmitResult result, String message) {
				told.add(result);
			}
		};
		AsyncInvocation<LataaHavaintoResponse, SoapFault> upload = answering(LataaHavaintoResponse.class, fault);
		upload.setCallback(new LataaHavaintoObserver(listener));
		upload.execute();
		AsyncInvocation<LataaHavaintoRiviResponse, SoapFault> row = answering(LataaHavaintoRiviResponse.class, fault);
		row.setCallback(new LataaHavaintoRiviObserver(listener));
		row.execute();
		AppRun.until(() -> told.size() == 2);
		assertEquals(Arrays.asList(SubmitResult.WRONG_CREDIENTALS, SubmitResult.WRONG_CREDIENTALS), told);
	}
}
