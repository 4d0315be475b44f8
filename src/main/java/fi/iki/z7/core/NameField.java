/*
 * Single-constant enum whose only value is FIRSTNAME.
 */
package fi.iki.z7.core;

public enum NameField {
	FIRSTNAME
}
