/*
 * Serves the ages table through the shared table provider, allowing only its five listed columns
 * in a projection.
 */
package fi.iki.z7.xemalite.providers;

import android.net.Uri;

/**
 * Provider over the ages table.
 */
public class AgeContentProvider extends TableContentProvider {
    public final static Uri ageContentUri = contentUri(AgeContentProvider.class, "ages");

    public AgeContentProvider() {
        super("ages", "value", "name_fi", "name_sv", "name_en", "_id");
    }
}
