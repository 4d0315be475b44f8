package fi.belvotix.common.grt.projections;

import fi.iki.z7.util.Point2D;
import fi.belvotix.common.grt.geom.BoundingBox;
import fi.belvotix.common.grt.geom.Coordinate;
import fi.belvotix.common.grt.geom.Coordinate3D;
import fi.belvotix.common.grt.geom.Coordinate3Dbl;
import fi.belvotix.common.grt.geom.CoordinateVector;

/**
 * Transforms points used in GRT from one projection into another.
 * The transformations are performed with KKJMuunnos.
 * @see SimpleProjectionTransform
 */

public class ProjectionTransform extends SimpleProjectionTransform implements CoordinateTransformer
{

  /**
   * Creates a new projection transformation
   * @param fromProjection the projection in which the points to transform are expressed
   * @param toProjection the projection into which the points are transformed
   */
  public ProjectionTransform(int fromProjection,int toProjection)
  {
    super(fromProjection,toProjection);
    setProjection(fromProjection,toProjection,-1);
  }
  
  /**
   * Creates a new projection transformation
   * @param fromProjection the projection in which the points to transform are expressed
   * @param toProjection the projection into which the points are transformed
   * @param zone the zone of the target projection
   */
  public ProjectionTransform(int fromProjection,int toProjection,int zone)
  {
    super(fromProjection,toProjection,zone);
    setProjection(fromProjection,toProjection,zone); 
  }

  /**
   * Creates a new projection transformation
   * @param fromProjection the projection in which the points to transform are expressed
   * @param toProjection the projection into which the points are transformed
   * @param fromZone the zone of the original projection
   * @param toZone the zone of the target projection
   */
  public ProjectionTransform(int fromProjection,int toProjection,int fromZone,int toZone)
  {
    super(fromProjection,toProjection,fromZone,toZone);
    setProjection(fromProjection,toProjection,fromZone,toZone);
  }
  
  /**
   * Creates a new projection transformation
   * @param fromProjection the projection in which the points to transform are expressed
   * @param toProjection the projection into which the points are transformed
   */
  public ProjectionTransform(String fromProjection,String toProjection)
  {
    super(fromProjection,toProjection);
    setCoordinateSystems(fromProjection,toProjection);
    // -1 marks that no target zone was given, matching the value the int constructor passes.
    toZone = -1;
  }

  /**
   * Creates a new projection transformation
   * @param fromProjection the projection in which the points to transform are expressed
   * @param toProjection the projection into which the points are transformed
   * @param zone the zone of the target projection
   */
  public ProjectionTransform(String fromProjection,String toProjection,int zone)
  {
    super(fromProjection,toProjection,zone);
    // The target coordinate system is re-derived from the given zone after the superclass has set
    // it up.
    toCS = epsgZone(toCS,zone);
  }

  /**
   * Creates a new projection transformation
   * @param fromProjection the projection in which the points to transform are expressed
   * @param toProjection the projection into which the points are transformed
   * @param fromZone the zone of the original projection
   * @param toZone the zone of the target projection
   */
  public ProjectionTransform(String fromProjection,String toProjection,int fromZone,int toZone)
  {
    super(fromProjection,toProjection,fromZone,toZone);
    toCS = epsgZone(toCS,toZone);
  }

  /**
   * Transforms a point from one projection to another.
   * @param src the point to transform
   * @param dest the place to store the transformed point coordinates, must not be null.
   * @return the given dest object.
   */
  @Override
  public Point2D transform(Point2D src,Point2D dest)
  {
    // doubleConv1 and doubleConv2 are instance fields reused by every call, so one instance must
    // not be used by several threads at once.
    doubleConv1[0] = src.getX();
    doubleConv1[1] = src.getY();
    // doubleConv2 is replaced by the array that KKJMuunnos returns, not filled in place.
    doubleConv2 = KKJMuunnos.transform(doubleConv1,fromCS,toCS,fromZone,toZone);
    dest.setLocation(doubleConv2[0],doubleConv2[1]);
    return dest;
  }
  
  /**
   * Transforms a bounding box from one projection to another.
   * The coordinates of the corners are transformed to the other projection and then 
   * the minimum and maximum x and y coordinates are taken to make a boundingbox
   * that contains the transformed corners.
   * @param src the boundingbox to transform
   * @param dest the boundingbox into which the result is stored, must not be null.
   * @return the given \a dest boundingbox when filled.
   */
  @Override
  public BoundingBox transform(BoundingBox src,BoundingBox dest)
  {
    Coordinate3Dbl xy1 = new Coordinate3Dbl();
    CoordinateVector corners = new CoordinateVector();
    // Each corner gets a fresh Coordinate3Dbl, so an entry already added to corners is never
    // reused as the next target.
    transform(new Coordinate3Dbl(src.getMaxDblX(),src.getMaxDblY()),xy1);
    corners.add(xy1);
    xy1 = new Coordinate3Dbl();
    transform(new Coordinate3Dbl(src.getMaxDblX(),src.getMinDblY()),xy1);
    corners.add(xy1);
    xy1 = new Coordinate3Dbl();
    transform(new Coordinate3Dbl(src.getMinDblX(),src.getMaxDblY()),xy1);
    corners.add(xy1);
    xy1 = new Coordinate3Dbl();
    transform(new Coordinate3Dbl(src.getMinDblX(),src.getMinDblY()),xy1);
    corners.add(xy1);
    // The result is the smallest box containing the four transformed corners; their order in
    // corners does not matter.
    BoundingBox bounds = corners.getBounds();
    dest.setFrameFromDiagonal(bounds.getMinDblX(),bounds.getMinDblY(),bounds.getMaxDblX(),bounds.getMaxDblY());
    return dest;
  }
  

  /**
   * Transforms a point from one projection to another.
   * The result is rounded to integer coordinates.
   * @param src the point to transform
   * @param dest the place to store the transformed point coordinate, must not be null.
   * @return The given \a dest object.
   */
  @Override
  public Coordinate3D transform(Coordinate3D src,Coordinate3D dest)
  {
    doubleConv1[0] = src.x;
    doubleConv1[1] = src.y;
    doubleConv2 = KKJMuunnos.transform(doubleConv1,fromCS,toCS,fromZone,toZone);
    // Adding 0.5 and then truncating rounds to the nearest integer, with halves rounding up:
    // 6700000.5 becomes 6700001 and 6700000.4 becomes 6700000.
    dest.x = (int) (0.5+doubleConv2[0]);
    dest.y = (int) (0.5+doubleConv2[1]);
    // Only x and y are transformed; z is copied unchanged.
    dest.z = src.z;
    return dest;
  }
  
  /**
   * Transforms a point from one projection to another.
   * @param src the point to transform
   * @param dest the place to store the transformed point coordinate, must not be null.
   * @return The given \a dest object.
   */
  @Override
  public Coordinate3Dbl transform(Coordinate3Dbl src,Coordinate3Dbl dest)
  {
    doubleConv1[0] = src.x;
    doubleConv1[1] = src.y;
    doubleConv2 = KKJMuunnos.transform(doubleConv1,fromCS,toCS,fromZone,toZone);
    dest.x = doubleConv2[0] ;
    dest.y = doubleConv2[1] ;
    dest.z = src.z;
    return dest;
  }

  /**
   * Conversion of a point from one coordinate system to another.
   * @param src a point in this type coordinate system
   * @param dest a coordinate to place the coordinates when put in the destination coordinate system
   * @return the given \a dest object.
   */
  public Coordinate transform(Coordinate src,Coordinate dest)
  {
    doubleConv1[0] = src.getDblX();
    doubleConv1[1] = src.getDblY();
    doubleConv2 = KKJMuunnos.transform(doubleConv1,fromCS,toCS,fromZone,toZone);
    dest.setDblX(doubleConv2[0]);
    dest.setDblY(doubleConv2[1]);
    return dest;
  }

  /**
   * Transformation of a set of points from one coordinate system to another.
   * @param src a set of points in this type coordinate system
   * @return a new vector holding the transformed points.
   */
  @Override
  public CoordinateVector transform(CoordinateVector src)
  {
     CoordinateVector dest = new CoordinateVector();
     for ( int i = 0 ; i < src.size() ; i++ ) {
       // The clone is the target, so src is left unchanged and the result keeps the source point's
       // type and any fields other than x and y.
       dest.add( transform(src.get(i), (Coordinate)src.get(i).clone()) );
     }
     return dest;
  }

  /**
   * Transformation of a set of points from one coordinate system to another.
   * Points already present in \a dest are replaced, further points are appended.
   * @param src a set of points in this type coordinate system
   * @param dest the set into which the transformed points are stored
   */
  @Override
  public void transform(CoordinateVector src,CoordinateVector dest)
  {
     for ( int i = 0 ; i < src.size() ; i++ ) {
       // If dest is longer than src, its entries past src.size() are kept unchanged.
       if ( i < dest.size() ) {
         // replace the earlier coordinate at this position
         dest.set(i, transform(src.get(i), (Coordinate)src.get(i).clone()) );
       }
       else {
         dest.add(  transform(src.get(i), (Coordinate)src.get(i).clone()) );
       }
     }
   }

  /**
   * Transformation of a set of points from one coordinate system to another.
   * @param src source set of points
   * @param srcStart The start index in the source array.
   * @param dest the array into which the results are stored
   * @param destStart The offset in the destination array, the index in the array (not an actual x or y coordinate!).
   * @param num the last source index to transform (inclusive).
   */
  @Override
  public void transform(Coordinate3D[] src, int srcStart, Coordinate3D[]dest, int destStart, int num)
  {
     // num is an inclusive last index: the loop covers srcStart..num, and if srcStart is greater
     // than num, nothing is transformed.
     for ( ; srcStart <= num ; srcStart++ ) {
        dest[srcStart+destStart] = transform(src[srcStart],dest[srcStart+destStart]);
     }
  }
}
