/*
 * Integer-backed Coordinate: ints are stored as given, while every double setter rounds through
 * float with Math.round, so 2.5 becomes 3 and -2.5 becomes -2.
 */
package fi.belvotix.common.grt.geom;

public class Coordinate3D extends Coordinate {

    public int x;

    public int y;

    public int z;

    public Coordinate3D() {
        super();
        setLocation(0, 0, 0);
    }

    /**
     * Leaves z at the int sentinel, so getDimension reports 2.
     */
    public Coordinate3D(int x, int y) {
        super();
        setLocation(x, y, Coordinate.UNDEFINED_INT_VALUE);
    }

    public Coordinate3D(int x, int y, int z) {
        super();
        setLocation(x, y, z);
    }

    /**
     * Copies through the int getters, so a double source is rounded; its NaN z rounds to 0, which
     * gives a 3D copy.
     */
    public Coordinate3D(Coordinate source) {
        super();
        setLocation(source.getX(), source.getY(), source.getZ());
    }

    public int getCoordinateType() {
        return Coordinate.TYPE_INTEGER;
    }

    public double getDblX() {
        return x;
    }

    public double getDblY() {
        return y;
    }

    /**
     * An undefined z comes back as -2147483648.0 rather than NaN.
     */
    public double getDblZ() {
        return z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    /**
     * Values beyond the int range saturate to Integer.MAX_VALUE or Integer.MIN_VALUE, and the
     * float cast drops precision above 2^24.
     */
    public void setDblX(double x) {
        this.x = Math.round((float) x);
    }

    public void setDblY(double y) {
        this.y = Math.round((float) y);
    }

    public void setDblZ(double z) {
        this.z = Math.round((float) z);
    }

    public void setLocation(double x, double y, double z) {
        this.x = Math.round((float) x);
        this.y = Math.round((float) y);
        this.z = Math.round((float) z);
    }

    public void setLocation(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setZ(int z) {
        this.z = z;
    }

}
