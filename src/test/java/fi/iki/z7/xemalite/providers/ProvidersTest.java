/*
 * Checks, for seven provider tables, that an insert returns a URI addressing only the new row. It
 * also checks that an update or delete through a row URI stays on that row even when the selection
 * joins two values with OR. Each test starts on a fresh database. Rows are added through insert,
 * which puts the test's value in the table's free text column and "1" in each of its required
 * columns.
 */
package fi.iki.z7.xemalite.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fi.iki.xemalite.AppRun;

/**
 * The providers as a caller of the content resolver uses them, on a table of each provider class.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

	/** Each table, a text column that takes any value, and the columns that need one (given 1). */
	private static final Object[][] TABLES = {
			{ AtlasIndexContentProvider.contentUri, "name_fi" },
			{ DressContentProvider.contentUri, "name_fi" },
			{ LocationsContentProvider.contentUri, "place_fi" },
			{ ObserversContentProvider.CONTENT_URI, "firstName" },
			{ AgeContentProvider.ageContentUri, "name_fi" },
			{ RecordContentProvider.recordsUri, "moreinfo", "date_start", "species_id", "location_id" },
			{ RecordContentProvider.recordRowsUri, "moreinfo_row", "record_id", "individuals" } };

	/** Each test has its own database. */
	@Before
	public void newDatabase() {
		AppRun.newDatabase();
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	private static Uri insert(Object[] table, String value) {
		ContentValues values = new ContentValues();
		values.put((String) table[1], value);
		for (int i = 2; i < table.length; i++) {
			values.put((String) table[i], "1");
		}
		return resolver().insert((Uri) table[0], values);
	}

	@Test
	public void theUriAnInsertReturnsAddressesTheNewRow() {
		for (Object[] table : TABLES) {
			// Two rows per table, so a URI that ignored its id would count two.
			insert(table, "a");
			Uri row = insert(table, "b");
			assertEquals(row.toString(), 1, AppRun.count(row, null));
		}
	}

	@Test
	public void anOrInTheSelectionOfARowUriReachesNoOtherRow() {
		for (Object[] table : TABLES) {
			String column = (String) table[1];
			String either = column + "=? or " + column + "=?";
			// The row URI is rebuilt from the table URI and the new id, as a caller would build
			// it.
			Uri a = Uri.parse(table[0] + "/" + insert(table, "a").getLastPathSegment());
			insert(table, "b");
			ContentValues values = new ContentValues();
			values.put(column, "c");
			// The selection matches both "a" and "b", yet the row URI must limit the update to row
			// a and the delete to that row now holding "c", leaving only "b" in the table.
			assertEquals(a.toString(), 1, resolver().update(a, values, either, new String[] { "a", "b" }));
			assertEquals(a.toString(), 1, resolver().delete(a, either, new String[] { "c", "b" }));
			assertEquals(a.toString(), 1, AppRun.count((Uri) table[0], null));
		}
	}
}
