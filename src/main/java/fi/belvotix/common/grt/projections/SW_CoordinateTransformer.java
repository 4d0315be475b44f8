package fi.belvotix.common.grt.projections;

import fi.iki.z7.util.SWPoint;

/**
 * Tool to transform coordinates, using the utility method transform.
 */

public interface SW_CoordinateTransformer
{  
        /**
         * Utility method for point conversions.
         * @param src source coordinate to be transformed
         * @param dest destination coordinate to store the transformed coordinate.
         * @return the transformed coordinate
         */
        public SWPoint transform(SWPoint src,SWPoint dest);
        /**
         * Utility method for points stored in arrays.
         * @param src source coordinate series.
         * @param srcStart the start point on the source
         * @param dest the array to store values
         * @param destStart the start point on the destination
         * @param count the amount of points to transform.
         */
        public void transform(double[] src,int srcStart,double[] dest,int destStart,int count);
        /**
         * Utility method for points.
         * @param src
         * @param dest
         */
        public void transform(SWPoint[] src, SWPoint[] dest);
        
}
