/*
 * Shows each atlas index row as one list item. The top line holds the row's value, then its name
 * in parentheses, and the row id goes into a separate text view. The name comes from the column
 * given by AtlasIndexesSchema.namePrefix and falls back to name_fi when that is null or empty.
 * newView only inflates the layout saved by the constructor.
 */
package fi.iki.xemalite;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import fi.iki.z7.database.AtlasIndexesSchema;

public class NameValueCursorAdapter extends
		android.support.v4.widget.SimpleCursorAdapter implements Filterable {

	private int layoutId = -1;

	public NameValueCursorAdapter(Context context, int layout, Cursor c,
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
	public void bindView(View v, Context context, Cursor cursor) {
		String name = cursor
				.getString(cursor.getColumnIndex(AtlasIndexesSchema.namePrefix));
		if (name == null || name.length() < 1) {
			name = cursor.getString(cursor.getColumnIndex("name_fi"));
		}
		String value = cursor.getString(cursor.getColumnIndex("value"));
		Long id = cursor.getLong(cursor.getColumnIndex("_id"));
		TextView topText = (TextView) v.findViewById(R.id.toptext);
		if (topText != null) {
			// Value "2" with name "Likely" gives "2 (Likely)", an empty value gives " (Likely)",
			// and both empty give "". Because length() is called on both, the value column and the
			// chosen name column must not be NULL.
			String fullName = "";
			if (value.length() > 0 && value.equalsIgnoreCase("") == false) {
				fullName += value;
			}

			if (name.length() > 0 && name.equalsIgnoreCase("") == false) {
				fullName += " (" + name + ")";
			}
			topText.setText(fullName);
		}
		TextView id_text = (TextView) v.findViewById(R.id.status_id);
		if (id_text != null)
			id_text.setText(id + "");
	}
}
