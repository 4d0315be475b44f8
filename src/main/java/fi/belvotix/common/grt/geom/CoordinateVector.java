/*
 * Growable list of Coordinate objects, all of one concrete class, that acts as a shape whose
 * bounds are computed on demand. Each addition or replacement is checked against the class of
 * element 0, so the contents stay uniformly int or double. GeomBounds relies on this when it casts
 * every element to the class implied by the first one's type.
 */
package fi.belvotix.common.grt.geom;

import java.util.Enumeration;
import java.util.Vector;

public class CoordinateVector implements GeomShape, Cloneable
{

    protected static int DEFAULT_CAPACITY_INCREMENT = 32;
    protected static int DEFAULT_INITIAL_CAPACITY = 16;
    private Vector<Object> coordinates;

    public CoordinateVector()
    {
        this(DEFAULT_INITIAL_CAPACITY, DEFAULT_CAPACITY_INCREMENT);
    }

    public CoordinateVector(int initialCapacity, int capacityIncrement)
    {
        coordinates = new Vector<Object>(initialCapacity, capacityIncrement);
    }

    /**
     * Compares exact runtime classes, so an empty vector accepts any class and its first element
     * fixes the class; removing every element lifts that restriction again.
     */
    private void checkItemBeforeAdd(Coordinate c)
    {
        if (coordinates.size() > 0
                && !c.getClass().equals(coordinates.get(0).getClass()))
            throw new InvalidGeometryOperation("CoordinateVector allows only objects of the same type.");
    }

    public void add(int index, Coordinate c)
    {
        checkItemBeforeAdd(c);
        coordinates.insertElementAt(c, index);
    }

    public void add(Coordinate c)
    {
        checkItemBeforeAdd(c);
        coordinates.addElement(c);
    }

    public void clear()
    {
        coordinates.removeAllElements();
    }

    /**
     * The copy keeps the current capacity but shares the same Coordinate objects rather than
     * cloning them.
     */
    public Object clone()
    {
        CoordinateVector copy = new CoordinateVector(coordinates.capacity(),
                DEFAULT_CAPACITY_INCREMENT);
        for (int i = 0; i < size(); i++)
        {
            copy.add(get(i));
        }
        return copy;
    }

    public Enumeration<?> elements()
    {
        return new CoordinateVectorEnum();
    }

    public Coordinate get(int index)
    {
        return (Coordinate) coordinates.get(index);
    }

    /**
     * Builds a new GeomBounds from the current points on each call; later changes to the vector do
     * not move it.
     */
    @Override
    public BoundingBox getBounds()
    {
        return new GeomBounds(this);
    }

    public int getCoordinateType()
    {
        if (coordinates.size() == 0)
        {
            throw new InvalidGeometryOperation("CoordinateVector does not have any objects.");
        } else
        {
            return get(0).getCoordinateType();
        }
    }

    public boolean isEmpty()
    {
        return coordinates.isEmpty();
    }

    public Coordinate remove(int index)
    {
        Coordinate oldValue = get(index);
        coordinates.removeElementAt(index);
        return (oldValue);
    }

    /**
     * The Coordinate classes shown do not override equals, so this removes the first element that
     * is the same object.
     */
    public boolean remove(Coordinate c)
    {
        return coordinates.removeElement(c);
    }

    public Coordinate set(int index, Coordinate value)
    {
        checkItemBeforeAdd(value);
        return (Coordinate) coordinates.set(index, value);
    }

    public int size()
    {
        return coordinates.size();
    }

    public String toString()
    {
        return ("< CoordinateVector * Coords = "
                + size()
                + " Class type = "
                + (coordinates.size() > 0 ? coordinates.get(0).getClass().getName()
                        : "Unknown") + " >");
    }

    private class CoordinateVectorEnum implements Enumeration<Object>
    {

        private int curInd = 0;
        /**
         * Size is captured when the enumeration is made: elements appended later are skipped, and
         * removing elements first makes nextElement fail with an index error.
         */
        private int maxInd = CoordinateVector.this.size();

        public boolean hasMoreElements()
        {
            return curInd < maxInd;
        }

        public Object nextElement()
        {
            return (CoordinateVector.this.get(curInd++));
        }

    }
}
