/*
 * Unchecked exception that CoordinateVector throws for mixed coordinate classes or when asked the
 * type of an empty vector.
 */
package fi.belvotix.common.grt.geom;

public class InvalidGeometryOperation extends RuntimeException
{

	private static final long serialVersionUID = 1L;

	public InvalidGeometryOperation()
    {
        super();
    }

    public InvalidGeometryOperation(String message)
    {
        super(message);
    }

}
