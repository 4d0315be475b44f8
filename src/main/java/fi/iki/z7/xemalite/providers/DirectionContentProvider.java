/*
 * Serves the directions table through the shared table provider, allowing only its five listed
 * columns in a projection.
 */
package fi.iki.z7.xemalite.providers;

import android.net.Uri;

/**
 * Provider over the directions table.
 */
public class DirectionContentProvider extends TableContentProvider {
    public final static Uri CONTENT_URI = contentUri(DirectionContentProvider.class, "directions");

    public DirectionContentProvider() {
        super("directions", "value", "name_fi", "name_sv", "name_en", "_id");
    }
}
