/*
 * Binds record summary rows from cursors grouped in different ways, so most columns are looked up
 * by name and used only when present. The top line is chosen by priority: species name first, then
 * town and place, then the formatted start date, each followed by the record count. Start date,
 * location id, species id and record id are also written into their own text views. The plus
 * button's click handler reads them back from there and passes them to
 * RecordsActivity.addNewRecord.
 */
package fi.iki.xemalite;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filterable;
import android.widget.TextView;

import fi.iki.z7.database.LocationsSchema;
import fi.iki.z7.database.SpeciesSchema;
import fi.iki.z7.util.DateUtils;

public class RecordListCursorAdapter extends
		android.support.v4.widget.SimpleCursorAdapter implements Filterable {

	private int layoutId = -1;
	/**
	 * Kept for the click handler, which casts it to RecordsActivity, so the adapter must be built
	 * with that activity as its context.
	 */
	private Context context = null;

	public RecordListCursorAdapter(Context ctx, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(ctx, layout, c, from, to, flags);
		context = ctx;
		layoutId = layout;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(layoutId, parent, false);
		// The listener is attached only here, once per inflated view. Recycled views keep it, and
		// bindView only refreshes the text views the listener reads.
		ViewHolder vh = new ViewHolder(v);
		v.setTag(vh);

		vh.getPlusButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View plusView) {
				Log.v("RecordListCursorAdapter", "click, view: " + plusView);
				// Climbs two levels from the plus button to the row root, so the layout must place
				// the button exactly two levels below the row. The values read are the ones from
				// the latest bindView on that row.
				View v = (View) plusView.getParent().getParent();

				TextView date = (TextView) v.findViewById(R.id.record_startdate);
				TextView place = (TextView) v.findViewById(R.id.record_place);
				TextView species = (TextView) v.findViewById(R.id.record_species_id);
				TextView recordId = (TextView) v.findViewById(R.id.record_id);

				Log.v("RecordListCursorAdapter", "click, date: " + date.getText()
						+ ", place_id: " + place.getText()
						+ ", species_id: " + species.getText()
						+ ", record_id: " + recordId.getText());

				RecordsActivity activity = (RecordsActivity) RecordListCursorAdapter.this.context;
				activity.addNewRecord(date.getText().toString(),
						place.getText().toString(),
						species.getText().toString(),
						recordId.getText().toString());
			}
		});
		return v;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// The list filter restarts the loader, which brings the filtered cursor; the cursor the
		// filter hands back here is only closed.
		cursor.close();
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		String date = null;
		int ind = c.getColumnIndex("date_start");
		if (ind > -1) {
			date = c.getString(ind);
		}

		String place = null;
		ind = c.getColumnIndex(LocationsSchema.placePrefix);
		if (ind > -1) {
			place = c.getString(ind);
			if (place == null || place.length() < 1) {
				// Fall back to the Finnish name when the localized one is empty
				place = c.getString(c.getColumnIndex("place_fi"));
			}
		}

		String town = null;
		ind = c.getColumnIndex(LocationsSchema.townPrefix);
		if (ind > -1) {
			town = c.getString(ind);
			if (town == null || town.length() < 1) {
				town = c.getString(c.getColumnIndex("town_fi"));
			}
		}

		String species = null;
		ind = c.getColumnIndex(SpeciesSchema.namePrefix);
		if (ind > -1) {
			species = c.getString(ind);
		}

		ind = c.getColumnIndex("location_id");
		String placeId = null;
		if (ind > -1) {
			placeId = c.getString(ind);
		}

		Long id = c.getLong(c.getColumnIndex("_id"));
		// _id and RECORDCOUNT are read without an index check, so every cursor given to this
		// adapter must contain both.
		int recordCount = c.getInt(c.getColumnIndex("RECORDCOUNT"));

		ind = c.getColumnIndex("SPECIESLIST");
		// Defaults to "" when the column is absent or holds NULL.
		String speciesList = "";
		if (ind > -1 && !c.isNull(ind)) {
			speciesList = c.getString(ind);
		}

		ind = c.getColumnIndex("species_id");
		String speciesId = null;
		if (ind > -1) {
			speciesId = c.getString(ind);
		}
		
		ind = c.getColumnIndex("exported_to_tiira");
		boolean exported = false;
		if(ind > -1){
			if(c.getInt(ind) > 0){
				exported = true;
			}
		}
		
		// Species "Crane" with 4 records gives "Crane (4)", with a bracketed tag appended when the
		// export flag is set. With no species column, town "Town" and place "Pier" give "Town,
		// Pier (4)".
		if(species != null){
			TextView topText = (TextView) v.findViewById(R.id.toptext);

			if (topText != null) {
				if(exported){
					topText.setText(species + " (" + recordCount + ")      [Tiira]");					
				}else{
					topText.setText(species + " (" + recordCount + ")");					
				}
			}
		}else if(town != null){
			TextView topText = (TextView) v.findViewById(R.id.toptext);
			if (topText != null) {
				topText.setText(town + ", "+ place + " (" + recordCount + ")");
			}
		}else if (date != null) {
			TextView topText = (TextView) v.findViewById(R.id.toptext);
			if (topText != null) {
				topText.setText(DateUtils.formatDate(date) + " (" + recordCount + ")");
			}
		}

		if(speciesList != null){
			TextView bottomText = (TextView) v.findViewById(R.id.bottomtext);
			if (bottomText != null) {
				bottomText.setText(speciesList);
			}
		}
		
		TextView dateText = (TextView) v.findViewById(R.id.record_startdate);
		if (dateText != null)
			dateText.setText(date);
	

		TextView placeIdText = (TextView) v.findViewById(R.id.record_place);
		// When the location_id column is absent, placeId stays null and the view shows "null",
		// which is the string the click handler then passes on. The species id view behaves the
		// same way.
		if (placeIdText != null)
			placeIdText.setText(placeId + "");

		TextView speciesIdText = (TextView) v.findViewById(R.id.record_species_id);
		if (speciesIdText != null)
			speciesIdText.setText(speciesId + "");

		TextView recordId = (TextView) v.findViewById(R.id.record_id);
		if (recordId != null)
			recordId.setText(id + "");

		CheckBox cb = (CheckBox) v.findViewById(R.id.record_tiiraexported);
		if(cb != null){
			cb.setChecked(exported);
		}
	}

	/**
	 * Caches the plus button lookup so that findViewById runs only on the first getPlusButton call
	 * for each view.
	 */
	public class ViewHolder {
		private View v;
		private TextView plusView;

		public ViewHolder(View v) {
			this.v = v;
		}

		public TextView getPlusButton() {
			if (plusView == null) {
				plusView = (TextView) v.findViewById(R.id.plus);
			}
			return plusView;
		}
	}

}
