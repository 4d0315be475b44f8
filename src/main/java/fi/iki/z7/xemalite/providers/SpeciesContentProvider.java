/*
 * Serves the species table through the shared table provider; projections are checked against its
 * fourteen listed columns, from the names and groups in four languages to _id.
 */
package fi.iki.z7.xemalite.providers;

import android.net.Uri;

/**
 * Provider over the species table.
 */
public class SpeciesContentProvider extends TableContentProvider {
    public final static Uri speciesContentUri = contentUri(SpeciesContentProvider.class, "species");

    public SpeciesContentProvider() {
        super("species", "name_fi", "group_fi", "name_sv", "group_sv", "name_en", "group_en", "name_la", "group_la", "abbrev", "category", "modified", "tiira_laji_id", "old_abbrev", "_id");
    }
}
