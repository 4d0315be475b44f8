/*
 * Renders each cursor row as one list item: newView inflates the layout given to the constructor,
 * and bindView fills it with the row's abbreviation and name, plus its _id in a second text view
 * when the layout has one.
 */
package fi.iki.xemalite;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

public class AssociationCursorAdapter extends android.support.v4.widget.SimpleCursorAdapter implements Filterable {

	/**
	 * Resource id kept for newView; it is the same layout passed to the superclass constructor.
	 */
	private int layout;
	
	
	public AssociationCursorAdapter(Context context, int layout, Cursor c,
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
		String abbrev;
		Long id;

		name = cursor.getString(cursor
				.getColumnIndex("name"));
		
		abbrev = cursor.getString(cursor
				.getColumnIndex("abbrev"));

		id = cursor.getLong(cursor
				.getColumnIndex("_id"));
	

		// Set the text on the TextView
		TextView text = (TextView) view.findViewById(R.id.toptext);

		if (text != null) {
			// For abbrev X and name Y the line reads "X, Y".
			text.setText(abbrev + ", " + name);
		}

		TextView idText = (TextView) view.findViewById(R.id.observer_id);
		
		if(idText != null){
			idText.setText(id + "");
		}
		
	}

}
