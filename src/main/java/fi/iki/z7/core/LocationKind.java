/*
 * Two location kinds, TOWN and PLACE, carrying no extra data.
 */
package fi.iki.z7.core;

public enum LocationKind {
	TOWN, PLACE
}
