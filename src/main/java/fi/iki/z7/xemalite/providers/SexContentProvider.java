/*
 * Serves the sexes table through the shared table provider, allowing only its five listed columns
 * in a projection.
 */
package fi.iki.z7.xemalite.providers;

import android.net.Uri;

/**
 * Provider over the sexes table.
 */
public class SexContentProvider extends TableContentProvider {
    public final static Uri sexContentUri = contentUri(SexContentProvider.class, "sexes");

    public SexContentProvider() {
        super("sexes", "value", "name_fi", "name_sv", "name_en", "_id");
    }
}
