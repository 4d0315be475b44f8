/*
 * Anything that can report its extent as a BoundingBox.
 */
package fi.belvotix.common.grt.geom;

public interface GeomShape
{
    public BoundingBox getBounds();
}
