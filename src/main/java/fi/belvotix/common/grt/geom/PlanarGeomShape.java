/*
 * Two-dimensional containment and overlap tests against points and boxes, which GeomBounds
 * implements with strict inequalities.
 */
package fi.belvotix.common.grt.geom;

public interface PlanarGeomShape 
{
    public boolean contains(double x, double y);
    public boolean contains(int x, int y);
    public boolean contains(BoundingBox obj);
    public boolean contains(Coordinate coordinate);
    public boolean intersects(BoundingBox obj);    
}
