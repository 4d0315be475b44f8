/*
 * Fills a status list row from the current cursor row: the top line combines the abbreviation with
 * the prefixed name, which falls back to name_fi when empty, and is shown in italics when the
 * modified flag is nonzero; the row id goes into a separate view. New row views are inflated from
 * the layout passed to the constructor.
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

import fi.iki.z7.database.StatusesSchema;

public class StatusCursorAdapter2 extends android.support.v4.widget.SimpleCursorAdapter implements Filterable {

    private int layoutResId;


    public StatusCursorAdapter2(Context context, int layout, Cursor c, String[] from,
                                int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        // Used by newView to inflate each new row.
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
        String prefixedName = cursor.getString(cursor.getColumnIndex(StatusesSchema.namePrefix));
        if (prefixedName == null || prefixedName.length() < 1) {
            prefixedName = cursor.getString(cursor.getColumnIndex("name_fi"));
        }
        String abbrev = cursor.getString(cursor.getColumnIndex("abbrev"));
        Long statusId = cursor.getLong(cursor.getColumnIndex("_id"));
        int modified = cursor.getInt(cursor.getColumnIndex("modified"));

        TextView topText = (TextView) view.findViewById(R.id.toptext);
        if (topText != null) {
            // Built from parts that are each skipped when null or empty: abbrev "AB" and name "N"
            // give "AB (N)", only the name gives " (N)" with a leading space, and neither gives an
            // empty line.
            String fullName = "";
            if (abbrev != null && abbrev.length() > 0 && !abbrev.equalsIgnoreCase("")) {
                fullName += abbrev;
            }
            if (prefixedName != null && prefixedName.length() > 0 && !prefixedName.equalsIgnoreCase("")) {
                fullName += " (" + prefixedName + ")";
            }
            topText.setText(fullName);
        }
        // Sets the style in both cases, since a reused row view may still carry italics from an
        // earlier row.
        if (modified == 0) {
            topText.setTypeface(null, Typeface.NORMAL);
        } else {
            topText.setTypeface(null, Typeface.ITALIC);
        }

        TextView idText = (TextView) view.findViewById(R.id.status_id);
        if (idText != null) {
            idText.setText(statusId + "");
        }
    }
}
