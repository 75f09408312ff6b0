package hms.geo;

import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.data.DataStore;

/**
 * Finds where the elements of a gridded computation lie, in the basin model being computed (the
 * selected one). The look-up reads what the element itself knows: its latitude. It holds no
 * terrain layers, so each point is taken as level ground open to the whole sky.
 */
public class GridLookup
{
    /**
     * @param name the name of an element of the basin model
     * @return its point: its latitude (NaN when the model has no such element), facing north (0
     *     degrees), fully exposed
     */
    public GridPoint lookup(String name)
    {
        BasinProxy basin = DataStore.getCurrentBasin();
        BasinElement element = basin == null ? null : basin.getModel().getElement(name);
        double latitude = element == null ? Double.NaN : element.getLatitude().getDegrees();
        return new GridPoint(latitude, 0.0, 1.0);
    }
}
