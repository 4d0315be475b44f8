package fi.iki.xemalite;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import fi.iki.z7.core.DialogId;
import fi.iki.z7.database.XemaDatabaseHelper;

/**
 * Test helper: starts the app as the launcher does and runs its main thread while the background
 * tasks finish.
 */
public final class AppRun {

	private AppRun() {
	}

	/**
	 * Starts RecordsActivity on a device with mounted storage and waits until the first-start
	 * reference-data update is done. Each test has its own app data folder, so the database helper,
	 * a process-wide singleton, is dropped first and opens this test's database.
	 */
	static RecordsActivity start() {
		newDatabase();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<RecordsActivity> controller = Robolectric.buildActivity(RecordsActivity.class).setup();
		final RecordsActivity activity = controller.get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getSupportFragmentManager()
						.findFragmentByTag(DialogId.DIALOG_UPDATING.toString()) == null;
			}
		});
		return activity;
	}

	/** Drops the process-wide database helper, so that the next use opens this test's database. */
	public static void newDatabase() {
		// A task that the previous test left running could open the helper again on that test's
		// database, or hand this test's providers that helper, so it is let finish first and the
		// providers are made anew.
		final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		until(new Callable<Boolean>() {
			public Boolean call() {
				return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
			}
		});
		try {
			Field helper = XemaDatabaseHelper.class.getDeclaredField("sInstance");
			helper.setAccessible(true);
			helper.set(null, null);
			ShadowContentResolver.reset();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds; fails after 120 s. */
	static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 120000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Number of rows the provider gives for the selection. */
	public static int count(Uri uri, String selection, String... args) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection,
				args.length == 0 ? null : args, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
