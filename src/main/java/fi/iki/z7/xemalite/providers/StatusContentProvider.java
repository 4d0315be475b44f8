/*
 * Serves the statuses table through the shared table provider; a projection may name only its six
 * listed columns.
 */
package fi.iki.z7.xemalite.providers;

import android.net.Uri;

/**
 * Provider over the statuses table.
 */
public class StatusContentProvider extends TableContentProvider {
    public final static Uri statusContentUri = contentUri(StatusContentProvider.class, "statuses");

    public StatusContentProvider() {
        super("statuses", "name_fi", "name_sv", "name_en", "abbrev", "modified", "_id");
    }
}
