/*
 * Serves the associations table through the shared table provider; a projection may name only
 * name, abbrev and _id.
 */
package fi.iki.z7.xemalite.providers;

import android.net.Uri;

/**
 * Provider over the associations table.
 */
public class AssociationContentProvider extends TableContentProvider {
    public final static Uri contentUri = contentUri(AssociationContentProvider.class, "associations");

    public AssociationContentProvider() {
        super("associations", "name", "abbrev", "_id");
    }
}
