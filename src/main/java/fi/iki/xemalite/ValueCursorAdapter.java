/*
 * Binds each cursor row to one list item showing its value with a localized name in parentheses,
 * and the row's _id in a second text view when the layout has one.
 */
package fi.iki.xemalite;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import fi.iki.z7.database.AgesSchema;

public class ValueCursorAdapter extends android.support.v4.widget.SimpleCursorAdapter implements Filterable {

	/**
	 * Layout used by newView; inflated without attaching to the parent, which the list view does
	 * itself.
	 */
	private int layout;
	
	
	public ValueCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.layout = layout;		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		return LayoutInflater.from(context).inflate(layout, parent, false);
		
	}

	@Override	
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		String name;
		String value; 
		Long id;

		String tmp = cursor.getString(cursor
				.getColumnIndex(AgesSchema.namePrefix));
		
		// Fall back to the Finnish name when the localized one is empty
		if (tmp != null && tmp.length() >= 1) {
			name = tmp;
		} else {
			name = cursor.getString(cursor
					.getColumnIndex("name_fi"));
		}
	
		
		value = cursor.getString(cursor
									.getColumnIndex("value"));

		id = cursor.getLong(cursor
				.getColumnIndex("_id"));

		// Set the text on the TextView
		TextView text = (TextView) view.findViewById(R.id.toptext);

		if (text != null) {
			tmp = "";
			
			// value and name are dereferenced here, so both are expected non-null; for value 3 and
			// name N the text is "3 (N)", for an empty name just "3", for an empty value " (N)"
			// with a leading space.
			if (value.length() > 0 && !value.equalsIgnoreCase("")) {
				tmp = tmp + value;
			}

			if (name.length() > 0 && !name.equalsIgnoreCase("")) {
				tmp = tmp + " (" + name + ")";
			}

			text.setText(tmp);
		}

		TextView idText = (TextView) view.findViewById(R.id.status_id);
		
		if(idText != null){
			idText.setText(id + "");
		}
		
	}

}
