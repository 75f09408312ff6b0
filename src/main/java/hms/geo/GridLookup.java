package hms.geo;

import hms.model.basin.BasinElement;

/**
 * Finds where the elements of a gridded computation lie. The look-up reads what the element
 * itself knows: its latitude. It holds no terrain layers, so each point is taken as level ground
 * open to the whole sky.
 */
public class GridLookup
{
    /**
     * @param element an element of a basin model
     * @return its point: its latitude, facing north (0 degrees), fully exposed
     */
    public GridPoint lookup(BasinElement element)
    {
        return new GridPoint(element.getLatitude().getDegrees(), 0.0, 1.0);
    }
}
