/*
 * Enumerates two direction tags, WGS_TO_YKJ and YKJ_TO_WGS, for coordinate conversions.
 */
package fi.iki.z7.core;

public enum CoordinateDirection {
	WGS_TO_YKJ, YKJ_TO_WGS
}
