package fi.belvotix.common.grt.projections;

import fi.iki.z7.util.Point2D;
import fi.belvotix.common.grt.geom.BoundingBox;
import fi.belvotix.common.grt.geom.Coordinate3D;
import fi.belvotix.common.grt.geom.Coordinate3Dbl;
import fi.belvotix.common.grt.geom.CoordinateVector;

/**
 * Interface definition describing objects capable of transforming coordinates (points, vectors, etc).
 * This interface is implemented by {@link ProjectionTransform}.
 */
public interface CoordinateTransformer
{
	/**
	 * Transforms one point from one projection to another.
	 * @param from a point in a projection
	 * @param to an empty point into which the result of the conversion is stored
	 * @return the result point after conversion
	 */
	public Point2D transform(Point2D from, Point2D to);
    /**
     * Transforms one point from one projection to another. The result is an integer point.
     * @param from a point in a projection
     * @param to an empty point into which the result of the conversion is stored
     * @return the result point after conversion
     */
    public Coordinate3D transform(Coordinate3D from, Coordinate3D to);
    /**
     * Transforms one point from one projection to another.
     * @param from a point in a projection
     * @param to an empty point into which the result of the conversion is stored
     * @return the result point after conversion
     */
    public Coordinate3Dbl transform(Coordinate3Dbl from, Coordinate3Dbl to);
    /**
     * Transforms a set of points from one projection to another.
     * @param from a set of points in a projection.
     * @return a new container holding the transformed points.
     */
    public CoordinateVector transform(CoordinateVector from);
    /**
     * Transforms a set of points from one projection to another. Existing points of \a to
     * are replaced and further points are appended.
     * @param from a set of points in a projection
     * @param to the container into which the results of the conversion are stored
     */
    public void transform(CoordinateVector from, CoordinateVector to);
    /**
     * Transforms points in an array from one projection to another.
     * @param src the points in a projection
     * @param srcStart The start index in the source array.
     * @param dest the array into which the results of the conversion are stored
     * @param destStart The offset in the destination array, the index in the array (not an actual x or y coordinate!).
     * @param num The last source index to process.
     */
    public void transform(Coordinate3D[] src,int srcStart,Coordinate3D[] dest,int destStart, int num);
    /**
     * Transforms a boundingbox from one projection to another.
     * @param src a boundingbox in a projection
     * @param dest an empty boundingbox into which the result of the conversion is stored
     * @return the result boundingbox after conversion
     */
    public BoundingBox transform(BoundingBox src, BoundingBox dest);

}
