/*
 * Drives the app's first start through AppRun and checks what it leaves behind: a visible empty
 * records list, three folders under the external files folder, exact row counts in the reference
 * providers, and a PNG rendered from the window. The other two tests create a DataUpdater
 * themselves. One holds the import on a paused executor to show that the stored species version
 * changes only after the background work and the main looper have both run. The other calls the
 * import's private row parsers by reflection with blank and partial rows.
 */
package fi.iki.xemalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import fi.iki.z7.core.DataUpdater;
import fi.iki.z7.core.ListType;
import fi.iki.z7.xemalite.providers.AgeContentProvider;
import fi.iki.z7.xemalite.providers.AssociationContentProvider;
import fi.iki.z7.xemalite.providers.AtlasIndexContentProvider;
import fi.iki.z7.xemalite.providers.DirectionContentProvider;
import fi.iki.z7.xemalite.providers.DressContentProvider;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;
import fi.iki.z7.xemalite.providers.SexContentProvider;
import fi.iki.z7.xemalite.providers.SpeciesContentProvider;
import fi.iki.z7.xemalite.providers.StatusContentProvider;

/**
 * The app's start: `mvn test -Dtest=AppStartTest` launches RecordsActivity as a device would, lets the
 * first-start update finish and saves the screen as target/records-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void startShowsTheRecordsListWithTheReferenceDataLoaded() throws Exception {
		// The counts below are read as soon as start returns, so they depend on the first-start
		// update having completed inside it.
		RecordsActivity activity = AppRun.start();

		TextView empty = (TextView) activity.findViewById(R.id.empty);
		// A visible empty view means the first start created no record.
		assertEquals(View.VISIBLE, empty.getVisibility());
		for (String folder : new String[] { "import", "imported", "exported" }) {
			assertTrue(folder, new File(activity.getExternalFilesDir(null), folder).isDirectory());
		}
		// Each count is exact, so a reference list that gains or loses a row fails here. The
		// association check selects with a bound argument instead.
		assertEquals(12, AppRun.count(SpeciesContentProvider.speciesContentUri, null));
		assertEquals(7, AppRun.count(StatusContentProvider.statusContentUri, null));
		assertEquals(8, AppRun.count(AgeContentProvider.ageContentUri, null));
		assertEquals(3, AppRun.count(SexContentProvider.sexContentUri, null));
		assertEquals(7, AppRun.count(DressContentProvider.contentUri, null));
		assertEquals(8, AppRun.count(DirectionContentProvider.CONTENT_URI, null));
		assertEquals(15, AppRun.count(AtlasIndexContentProvider.contentUri, null));
		assertEquals(1, AppRun.count(AssociationContentProvider.contentUri, "abbrev = ?", "Tringa"));

		View screen = activity.getWindow().getDecorView();
		// createBitmap fails on a zero width or height, so this depends on start having laid out
		// the decor view. With NATIVE graphics mode, draw produces real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The result of mkdirs is ignored because it also returns false when target/ already
		// exists.
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/records-start.png");
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void aNewerListVersionIsStoredOnlyOnceItsImportHasRun() {
		RecordsActivity activity = AppRun.start();
		SharedPreferences prefs = activity.getSharedPreferences("appSettings", 0);
		// Setting the stored version to 0 makes the species list look out of date, so checkUpdate
		// starts an import.
		prefs.edit().putInt("speciesVersion", 0).commit();
		// The paused executor queues the AsyncTask's background work instead of running it, which
		// lets the test look at the state between starting and finishing the import.
		PausedExecutorService worker = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(worker);

		new DataUpdater(activity).checkUpdate(ListType.SPECIES);
		// The app stopped here would import the list again at its next start.
		assertEquals(0, prefs.getInt("speciesVersion", 0));
		// runAll runs the queued background work, and idling the main looper then delivers the
		// task's completion. Only after both is the version expected to read 1.
		worker.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, prefs.getInt("speciesVersion", 0));
	}

	@Test
	public void blankRowsAndPlacesWithoutDecimalCoordinatesDoNotStopTheUpdate() throws Exception {
		RecordsActivity activity = AppRun.start();
		// ImportTask is an inner class, so it has to be created through a DataUpdater instance.
		DataUpdater.ImportTask task = new DataUpdater(activity).new ImportTask(activity);
		// Both parsers are private and take one line plus its delimiter, so reflection lets single
		// rows be fed in.
		Method species = DataUpdater.ImportTask.class.getDeclaredMethod("importSpecies", String.class, String.class);
		Method place = DataUpdater.ImportTask.class.getDeclaredMethod("importLocation", String.class, String.class);
		species.setAccessible(true);
		place.setAccessible(true);

		// An exception from a blank line would reach the test wrapped by invoke and fail it.
		species.invoke(task, "", "#");
		place.invoke(task, "", "#");
		// The third field is empty here, so Nuuksio gets no coordinate filter. In the next row,
		// 60:24 is stored in decimal form as 60.0:24.0.
		place.invoke(task, "Espoo#Nuuksio##6690000:3360000#Esbo#Noux#Espoo#Nuuksio", "#");
		place.invoke(task, "Espoo#Laajalahti#60:24#6676000:3375000#Esbo#Bredviken#Espoo#Laajalahti", "#");
		// The count is still the first-start total, so the blank species line added no row.
		assertEquals(12, AppRun.count(SpeciesContentProvider.speciesContentUri, null));
		assertEquals(1, AppRun.count(LocationsContentProvider.contentUri,
				"place_fi = ? AND coordinate_filter IS NULL", "Nuuksio"));
		assertEquals(1, AppRun.count(LocationsContentProvider.contentUri,
				"place_fi = ? AND coordinate_filter = ?", "Laajalahti", "60.0:24.0"));
	}
}
