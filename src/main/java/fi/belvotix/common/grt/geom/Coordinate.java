/*
 * Abstract point with up to three axes, which subclasses store either as ints or as doubles and
 * report through getCoordinateType. Callers may read it through both int and double getters, and
 * the base class builds dimension lookup, dimension count and the text form on those abstract
 * accessors. A missing z is marked by a per-type sentinel, Integer.MIN_VALUE or NaN, so a point is
 * two-dimensional exactly when its z holds that sentinel.
 */
package fi.belvotix.common.grt.geom;

public abstract class Coordinate implements Cloneable {

    public static int TYPE_DOUBLE = 2;

    public static int TYPE_INTEGER = 1;

    public static double UNDEFINED_DOUBLE_VALUE = Double.NaN;

    public static int UNDEFINED_INT_VALUE = Integer.MIN_VALUE;

    /**
     * Undefined doubles are NaN and are tested with isNaN, because NaN never equals itself.
     */
    public static boolean isUndefinedValue(double value) {
        return Double.isNaN(value);
    }

    public static boolean isUndefinedValue(int value) {
        return value == UNDEFINED_INT_VALUE;
    }

    /**
     * Subclasses declare their own x and y, which hide these; reading x through a Coordinate3D or
     * Coordinate3Dbl reference gets the subclass field.
     */
    public double x;

    public double y;

    public Coordinate() {
        super();
    }

    public Object clone() {
        Object clone = null;
        try
        {
            clone = super.clone();
        } catch (CloneNotSupportedException e)
        {    } //does not apply
        return(clone);
    }

    public abstract int getCoordinateType();

    /**
     * Index 0, 1 and 2 select x, y and z; any other index yields NaN instead of throwing.
     */
    public double getDblValue(int dimension) {
        switch (dimension) {
        case 0:
            return getDblX();
        case 1:
            return getDblY();
        case 2:
            return getDblZ();
        }
        return UNDEFINED_DOUBLE_VALUE;
    }

    public abstract double getDblX();

    public abstract double getDblY();

    public abstract double getDblZ();

    /**
     * The test follows the stored type because a double z of NaN reads through getZ as 0, which
     * would not match the int sentinel; for example, new Coordinate3D(3, 4) reports 2.
     */
    public int getDimension() {
        if (getCoordinateType() == TYPE_INTEGER) {
            return (isUndefinedValue(getZ()) ? 2 : 3);
        } else {
            return (isUndefinedValue(getDblZ()) ? 2 : 3);
        }
    }

    /**
     * Any index outside 0 to 2 yields Integer.MIN_VALUE.
     */
    public int getValue(int dimension) {
        switch (dimension) {
        case 0:
            return getX();
        case 1:
            return getY();
        case 2:
            return getZ();
        }
        return UNDEFINED_INT_VALUE;
    }

    public abstract int getX();

    public abstract int getY();

    public abstract int getZ();

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public abstract void setDblX(double x);

    public abstract void setDblY(double y);

    public abstract void setDblZ(double z);

    public abstract void setLocation(double x, double y, double z);

    public abstract void setLocation(int x, int y, int z);

    public abstract void setX(int x);

    public abstract void setY(int y);

    public abstract void setZ(int z);

    /**
     * Builds text such as "< X = 1 Y = 2 >" for a 2D int point or "< X = 1.5 Y = 2.0 Z = 0.0 >"
     * for a 3D double one.
     */
    @Override
    public String toString() {
        StringBuilder sb;
        if (getCoordinateType() == TYPE_INTEGER) {
            if (getDimension() == 2) {
                sb = new StringBuilder();
                sb.append("< X = ");
                sb.append(getX());
                sb.append(" Y = ");
                sb.append(getY());
            } else {
                sb = new StringBuilder();
                sb.append("< X = ");
                sb.append(getX());
                sb.append(" Y = ");
                sb.append(getY());
                sb.append(" Z = ");
                sb.append(getZ());
            }
        } else {
            if (getDimension() == 2) {
                sb = new StringBuilder();
                sb.append("< X = ");
                sb.append(getDblX());
                sb.append(" Y = ");
                sb.append(getDblY());
            } else {
                sb = new StringBuilder();
                sb.append("< X = ");
                sb.append(getDblX());
                sb.append(" Y = ");
                sb.append(getDblY());
                sb.append(" Z = ");
                sb.append(getDblZ());
            }

        }
        sb.append(" >");
        return sb.toString();
    }

}
