/*
 * Shows each location row as a two-line item, with the place name on top and "town, country"
 * below, or just the town when the country is empty. Place, town and country are each read from
 * their LocationsSchema column and fall back to the matching _fi column when that is null or
 * empty. Rows whose modified column is non-zero get italic text on both lines. The row id goes
 * into a separate text view.
 */
package fi.iki.xemalite;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import fi.iki.z7.database.LocationsSchema;

public class LocationCursorAdapter extends
		android.support.v4.widget.SimpleCursorAdapter implements Filterable {

	private int layoutId = -1;

	public LocationCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		layoutId = layout;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(layoutId, parent, false);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		String town = c.getString(c.getColumnIndex(LocationsSchema.townPrefix));
		if (town == null || town.length() < 1) {
			town = c.getString(c.getColumnIndex("town_fi"));
		}
		String place = c.getString(c
				.getColumnIndex(LocationsSchema.placePrefix));
		if (place == null || place.length() < 1) {
			place = c.getString(c.getColumnIndex("place_fi"));
		}
		String country = c.getString(c
				.getColumnIndex(LocationsSchema.countryPrefix));
		if (country == null || country.length() < 1) {
			country = c.getString(c.getColumnIndex("country_fi"));
		}
		Long id = c.getLong(c.getColumnIndex("_id"));
		// Any non-zero value counts as modified. The style is set again on every bind, so a
		// recycled view that last showed a modified row returns to normal for an unmodified one.
		int modified = c.getInt(c.getColumnIndex("modified"));

		TextView topText = (TextView) v.findViewById(R.id.toptext);
		if (topText != null) {
			topText.setText(place);
		}

		TextView bottomText = (TextView) v.findViewById(R.id.bottomtext);
		if (bottomText != null) {
			// A null or empty country drops the comma, so town "Town" with country "Land" gives
			// "Town, Land" and without one gives "Town".
			if (country != null && country.length() >= 1) {
				bottomText.setText(town + ", " + country);
			} else {
				bottomText.setText(town);
			}
		}

		// Modified locations are shown in italics
		int textStyle = Typeface.NORMAL;
		if(modified != 0){
			textStyle = Typeface.ITALIC;
		}
		topText.setTypeface(null, textStyle);
		bottomText.setTypeface(null, textStyle);

		TextView id_text = (TextView) v.findViewById(R.id.location_id);
		if (id_text != null)
			id_text.setText(id + "");
	}
}
