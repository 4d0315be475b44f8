/*
 * Fills a species list row from the current cursor row: the top line shows the prefixed name,
 * falling back to name_fi when the prefix column is empty, followed by the Latin name when there
 * is one, and turns italic for rows whose modified flag is set; the row id goes into a second
 * view. Each new row view is inflated from the layout passed to the constructor.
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

import fi.iki.z7.database.SpeciesSchema;

public class SpeciesCursorAdapter extends android.support.v4.widget.SimpleCursorAdapter implements Filterable {

    private int layoutResId;


    public SpeciesCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        // Kept because newView inflates this layout for every new row.
        layoutResId = layout;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutResId, parent, false);
    }

    @Override
    public void changeCursor(Cursor cr) {
        super.changeCursor(cr);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String prefixedName = cursor.getString(cursor.getColumnIndex(SpeciesSchema.namePrefix));
        if (prefixedName == null || prefixedName.length() < 1) {
            prefixedName = cursor.getString(cursor.getColumnIndex("name_fi"));
        }
        String latin = cursor.getString(cursor.getColumnIndex("name_la"));
        Long speciesId = cursor.getLong(cursor.getColumnIndex("_id"));
        int modified = cursor.getInt(cursor.getColumnIndex("modified"));

        TextView topText = (TextView) view.findViewById(R.id.toptext);
        if (topText != null) {
            // For example prefixed name "A" and Latin name "B" give "A, B"; a null Latin name
            // leaves just "A".
            if (latin != null) {
                topText.setText(prefixedName + ", " + latin);
            } else {
                topText.setText(prefixedName);
            }
        }
        // Any nonzero modified value selects italics; zero sets the normal style back, which
        // matters when a row view is reused.
        if (modified == 0) {
            topText.setTypeface(null, Typeface.NORMAL);
        } else {
            topText.setTypeface(null, Typeface.ITALIC);
        }

        TextView speciesIdText = (TextView) view.findViewById(R.id.species_id);
        if (speciesIdText != null) {
            speciesIdText.setText(speciesId + "");
        }
    }
}
