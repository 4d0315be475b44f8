package fi.iki.z7.util;

/**
 * The point type named by SW_CoordinateTransformer, which nothing implements or calls.
 */
public class SWPoint {
}
