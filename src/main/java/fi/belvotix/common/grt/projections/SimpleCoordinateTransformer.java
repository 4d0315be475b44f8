package fi.belvotix.common.grt.projections;

import fi.iki.z7.util.SimplePoint;

/**
 * Transforms planar coordinates from one projection into another.
 */

public interface SimpleCoordinateTransformer
{
        /**
         * Coordinate transformation between two planar coordinate systems.
         * @param src source coordinate to be transformed
         * @param dest destination coordinate to store the transformed coordinate.
         */
        public void transform(SimplePoint src,SimplePoint dest);

        /**
         * Transformation of integer coordinates stored in arrays.
         * @param src source coordinate series.
         * @param srcStart the start point on the source
         * @param dest the array to store values
         * @param destStart the start point on the destination
         * @param count the amount of points to transform.
         */
        public void transform(int[] src,int srcStart,int[] dest,int destStart,int count);

        /**
         * Transformation of integer coordinates stored in separate x and y arrays.
         * @param x source x coordinates
         * @param y source y coordinates
         * @param destX destination x coordinates
         * @param destY destination y coordinates
         * @param count the amount of points to transform.
         */
        public void transform(int[] x,int[] y,int[] destX, int[] destY, int count);

        /**
         * Transformation of points stored in arrays.
         * @param src source points
         * @param srcStart the start point on the source
         * @param dest the array to store the transformed points
         * @param destStart the start point on the destination
         * @param count the amount of points to transform.
         */
        public void transform(SimplePoint[] src,int srcStart,SimplePoint[] dest,int destStart,int count);
        
}
