/*
 * Seven kinds of validation issue, carrying no extra data.
 */
package fi.iki.z7.core;

public enum ValidationIssue {
	OBSERVERS, START_DATE, LOCATION, SPECIES, INDIVIDUALS, NOTEVENINPAIR, TIMEERROR
}
