/*
 * Lists observers by full name on one line and writes the row id into a separate text view.
 * newView inflates the layout saved by the constructor, and bindView reads the firstName, lastName
 * and _id columns by name, so the cursor must contain all three.
 */
package fi.iki.xemalite;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

public class ObserverCursorAdapter2 extends android.support.v4.widget.SimpleCursorAdapter
		implements Filterable {

	private int layoutId = -1;

	public ObserverCursorAdapter2(Context context, int layout, Cursor c,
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
		String firstName = c.getString(c.getColumnIndex("firstName"));
		String lastName = c.getString(c.getColumnIndex("lastName"));
		Long id = c.getLong(c.getColumnIndex("_id"));

		TextView topText = (TextView) v.findViewById(R.id.toptext);
		if (topText != null) {
			// String concatenation turns a NULL column into the text "null", so a missing last
			// name shows as the first name followed by " null".
			topText.setText(firstName + " " + lastName);
		}

		TextView id_text = (TextView) v.findViewById(R.id.observer_id);
		if (id_text != null)
			id_text.setText(id + "");
	}
}
