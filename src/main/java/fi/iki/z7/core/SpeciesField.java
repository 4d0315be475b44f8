/*
 * Two constants that tell a species name from a species abbreviation.
 */
package fi.iki.z7.core;

public enum SpeciesField {
	NAME, ABBREV
}
