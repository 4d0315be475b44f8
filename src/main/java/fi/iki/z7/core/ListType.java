/*
 * Thirteen list kinds; ordinals follow declaration order, so reordering changes them.
 */
package fi.iki.z7.core;

public enum ListType {
	AGES /* 0 */, ATLASINDEXES, DRESSES, LOCATIONS, OBSERVERS, SEXES, SPECIES, STATUSES, RECORDS, DIRECTIONS, MAP, ASSOCIATIONS, PLACEFROMMAP
}
