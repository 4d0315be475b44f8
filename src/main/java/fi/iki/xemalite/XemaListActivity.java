package fi.iki.xemalite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fi.iki.z7.core.ListType;
import fi.iki.z7.core.LocationLoader;
import fi.iki.z7.database.LocationsSchema;
import fi.iki.z7.database.SpeciesSchema;
import fi.iki.z7.util.XemaUtils;
import fi.iki.z7.xemalite.providers.AgeContentProvider;
import fi.iki.z7.xemalite.providers.AssociationContentProvider;
import fi.iki.z7.xemalite.providers.AtlasIndexContentProvider;
import fi.iki.z7.xemalite.providers.DirectionContentProvider;
import fi.iki.z7.xemalite.providers.DressContentProvider;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;
import fi.iki.z7.xemalite.providers.ObserversContentProvider;
import fi.iki.z7.xemalite.providers.SexContentProvider;
import fi.iki.z7.xemalite.providers.SpeciesContentProvider;
import fi.iki.z7.xemalite.providers.StatusContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists one table, chosen by the "listType" extra.
 * <ul>
 * <li>"edit" true: a click opens the row in its editor (species, observers, locations; statuses
 * have none), and button_new opens the editor with id -1.</li>
 * <li>"edit" false: a click returns the row's _id as "selectedId". OBSERVERS and STATUSES are
 * checked instead, starting from "selectedItems", and done() returns "selectedIds".</li>
 * <li>ASSOCIATIONS are checked starting from "selectedAssociations" (abbreviations joined with
 * "#"), and done() stores them the same way in the defaultAssociation preference and loads
 * their places.</li>
 * </ul>
 */
public class XemaListActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	private ListType listType;
	private boolean edit;
	/**
	 * True for the lists whose rows are checked and returned together by done().
	 */
	private boolean multiSelect;
	private long[] selectedItems;
	private String selectedAssociations;
	/**
	 * The extras check the rows only on the first load; after that the list keeps the user's
	 * choices, also over recreation.
	 */
	private boolean selectionApplied = false;
	private SimpleCursorAdapter adapter;
	private ListView listView;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			selectionApplied = savedInstanceState.getBoolean("mSelectionApplied");
		}

		setContentView(R.layout.activity_xema_list);

		if (XemaUtils.isSdk11OrLater()) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		Bundle extras = getIntent().getExtras();
		listType = (ListType) extras.getSerializable("listType");
		edit = extras.getBoolean("edit");
		selectedItems = extras.getLongArray("selectedItems");
		selectedAssociations = extras.getString("selectedAssociations");

		multiSelect = listType == ListType.ASSOCIATIONS
				|| (!edit && (listType == ListType.OBSERVERS || listType == ListType.STATUSES));

		adapter = createAdapter();
		listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		if (multiSelect) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}

		findViewById(R.id.button_done).setVisibility(multiSelect ? View.VISIBLE : View.GONE);
		findViewById(R.id.button_new).setVisibility(
				edit && listType != ListType.STATUSES ? View.VISIBLE : View.GONE);

		getSupportLoaderManager().initLoader(0, null, this);
	}

	/**
	 * The adapters bind their rows themselves; from and to only satisfy SimpleCursorAdapter. The
	 * adapters start without a cursor, and the loader feeds them through swapCursor, since the
	 * loader closes the cursors it gives.
	 */
	private SimpleCursorAdapter createAdapter() {
		int layout = R.layout.xemalist_row;
		String[] from = { "_id" };
		int[] to = { R.id.toptext };

		switch (listType) {
		case SPECIES:
			return new SpeciesCursorAdapter(this, layout, null, from, to, 0);
		case OBSERVERS:
			return new ObserverCursorAdapter2(this, layout, null, from, to, 0);
		case LOCATIONS:
			return new LocationCursorAdapter(this, layout, null, from, to, 0);
		case STATUSES:
			return new StatusCursorAdapter2(this, layout, null, from, to, 0);
		case SEXES:
			return new SexCursorAdapter(this, layout, null, from, to, 0);
		case DRESSES:
			return new CodeNameCursorAdapter(this, layout, null, from, to, 0);
		case ATLASINDEXES:
			return new NameValueCursorAdapter(this, layout, null, from, to, 0);
		case ASSOCIATIONS:
			return new AssociationCursorAdapter(this, layout, null, from, to, 0);
		default:
			// AGES and DIRECTIONS: value and name columns
			return new ValueCursorAdapter(this, layout, null, from, to, 0);
		}
	}

	/**
	 * Queries every column of the list's table. Species follow the speciesLevel and
	 * systematicSorting preferences; locations follow onlyDefaultCountry, the selected
	 * associations and showAlwaysOwnPlaces.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SharedPreferences settings = getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		Uri uri = null;
		String selection = null;
		List<String> selectionArgs = new ArrayList<String>();
		String sortOrder = null;

		switch (listType) {
		case SPECIES:
			uri = SpeciesContentProvider.speciesContentUri;
			// Finnish level: the species with a category, and the user's own ones
			if (settings.getInt("speciesLevel", 1) == 0) {
				selection = "category <> '' OR modified = 1";
			}
			sortOrder = settings.getBoolean("systematicSorting", true) ? "_id"
					: SpeciesSchema.namePrefix;
			break;
		case OBSERVERS:
			uri = ObserversContentProvider.CONTENT_URI;
			break;
		case LOCATIONS:
			uri = LocationsContentProvider.contentUri;
			List<String> conditions = new ArrayList<String>();
			if (settings.getBoolean("onlyDefaultCountry", false)) {
				conditions.add(LocationsSchema.countryPrefix + " = ?");
				selectionArgs.add(settings.getString("defaultCountry",
						(XemaUtils.getUiLanguage().equalsIgnoreCase("fi") ? "Suomi" : "Finland")));
			}
			if (selectedAssociations != null && selectedAssociations.length() > 0) {
				String placeholders = "";
				for (String abbrev : selectedAssociations.split("#")) {
					placeholders += (placeholders.length() > 0 ? ", ?" : "?");
					selectionArgs.add(abbrev);
				}
				conditions.add("tiira_yhdlyh IN (" + placeholders + ")");
			}
			if (!conditions.isEmpty()) {
				selection = TextUtils.join(" AND ", conditions);
			}
			if (selection != null && settings.getBoolean("showAlwaysOwnPlaces", true)) {
				selection = "modified = 1 OR (" + selection + ")";
			}
			sortOrder = LocationsSchema.placePrefix;
			break;
		case STATUSES:
			uri = StatusContentProvider.statusContentUri;
			break;
		case SEXES:
			uri = SexContentProvider.sexContentUri;
			break;
		case DRESSES:
			uri = DressContentProvider.contentUri;
			break;
		case AGES:
			uri = AgeContentProvider.ageContentUri;
			break;
		case ATLASINDEXES:
			uri = AtlasIndexContentProvider.contentUri;
			break;
		case ASSOCIATIONS:
			uri = AssociationContentProvider.contentUri;
			break;
		case DIRECTIONS:
			uri = DirectionContentProvider.CONTENT_URI;
			break;
		default:
			break;
		}

		return new CursorLoader(this, uri, null, selection,
				selectionArgs.toArray(new String[selectionArgs.size()]), sortOrder);
	}

	/**
	 * On the first load of a multiple-choice list, checks the rows the extras name.
	 */
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);

		if (multiSelect && !selectionApplied) {
			selectionApplied = true;
			List<String> abbrevs = null;
			if (selectedAssociations != null) {
				abbrevs = Arrays.asList(selectedAssociations.split("#"));
			}
			for (int i = 0; cursor.moveToPosition(i); i++) {
				boolean checked = false;
				if (listType == ListType.ASSOCIATIONS) {
					checked = abbrevs != null
							&& abbrevs.contains(cursor.getString(cursor.getColumnIndex("abbrev")));
				} else if (selectedItems != null) {
					long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
					for (long selectedId : selectedItems) {
						if (selectedId == rowId) {
							checked = true;
						}
					}
				}
				listView.setItemChecked(i, checked);
			}
		}
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	/**
	 * Multiple-choice lists only toggle the row, which the ListView does itself.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (multiSelect) {
			return;
		}
		if (edit) {
			openEditor(id);
		} else {
			Intent result = new Intent();
			result.putExtra("selectedId", id);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/**
	 * Opens the row with this _id, or a new row for -1. The first observer is opened with
	 * firstItem, so it becomes the default and the saver. The list reloads by itself when the
	 * editor writes.
	 */
	private void openEditor(long id) {
		Intent intent;
		switch (listType) {
		case SPECIES:
			intent = new Intent(this, SpeciesEditor.class);
			break;
		case OBSERVERS:
			intent = new Intent(this, ObserverEditor.class);
			if (adapter.getCount() == 0) {
				intent.putExtra("firstItem", true);
			}
			break;
		case LOCATIONS:
			intent = new Intent(this, LocationEditor.class);
			break;
		default:
			return;
		}
		intent.putExtra("id", id);
		startActivity(intent);
	}

	/**
	 * onClick method of button_new
	 */
	public void newItem(View view) {
		openEditor(-1);
	}

	/**
	 * onClick method of button_done. Associations are stored in the preferences; observers and
	 * statuses are returned as "selectedIds".
	 */
	public void done(View view) {
		if (listType == ListType.ASSOCIATIONS) {
			Cursor cursor = adapter.getCursor();
			String abbrevs = "";
			for (int i = 0; cursor.moveToPosition(i); i++) {
				if (listView.isItemChecked(i)) {
					abbrevs += (abbrevs.length() > 0 ? "#" : "")
							+ cursor.getString(cursor.getColumnIndex("abbrev"));
				}
			}
			SharedPreferences.Editor editor = getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit();
			editor.putString("defaultAssociation", abbrevs);
			editor.commit();
			// The places of a newly chosen association are loaded now, not only at the next start.
			new LocationLoader(this).loadLocations();
		} else {
			Intent result = new Intent();
			result.putExtra("selectedIds", listView.getCheckedItemIds());
			setResult(RESULT_OK, result);
		}
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (XemaUtils.isSdk11OrLater()) {
			if (item.getItemId() == android.R.id.home) {
				finish();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("mSelectionApplied", selectionApplied);
	}

}
