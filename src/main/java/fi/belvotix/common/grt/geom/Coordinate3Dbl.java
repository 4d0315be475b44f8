/*
 * Double-backed Coordinate: doubles are stored as given and ints are widened, while the int
 * getters round through float with Math.round, so 2.5 reads as 3.
 */
package fi.belvotix.common.grt.geom;

public class Coordinate3Dbl extends Coordinate {
    public double x;

    public double y;

    public double z;

    public Coordinate3Dbl() {
        super();
        setLocation(0.0, 0.0, 0.0);
    }

    /**
     * Sets z to NaN, which marks the point as two-dimensional.
     */
    public Coordinate3Dbl(double x, double y) {
        super();
        setLocation(x, y, Coordinate.UNDEFINED_DOUBLE_VALUE);
    }

    public Coordinate3Dbl(double x, double y, double z) {
        super();
        setLocation(x, y, z);
    }

    /**
     * Copies through the double getters; an int source's undefined z arrives as -2147483648.0, not
     * NaN, so the copy reports dimension 3.
     */
    public Coordinate3Dbl(Coordinate source) {
        super();
        setLocation(source.getDblX(), source.getDblY(), source.getDblZ());
    }

    public int getCoordinateType() {
        return Coordinate.TYPE_DOUBLE;
    }

    public double getDblX() {
        return x;
    }

    public double getDblY() {
        return y;
    }

    public double getDblZ() {
        return z;
    }

    public int getX() {
        return Math.round((float) x);
    }

    public int getY() {
        return Math.round((float) y);
    }

    /**
     * A NaN z rounds to 0.
     */
    public int getZ() {
        return Math.round((float) z);
    }

    public void setDblX(double x) {
        this.x = x;
    }

    public void setDblY(double y) {
        this.y = y;
    }

    public void setDblZ(double z) {
        this.z = z;
    }

    public void setLocation(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Passing the int sentinel as z stores -2147483648.0, which getDimension does not treat as
     * undefined.
     */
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
