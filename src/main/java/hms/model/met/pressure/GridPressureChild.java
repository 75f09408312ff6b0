package hms.model.met.pressure;

import hms.model.data.grid.timing.GridTimeMode;
import hms.model.met.MetGroupMember;

/**
 * Follows the grid of a gridded pressure method.
 */
public class GridPressureChild extends MetGroupMember {

    /**
     * @param method the method to follow
     */
    public GridPressureChild(GridPressureSource method) {
        super(method);
    }

    /** @param name the name of the method's new grid */
    public void onGridNameChanged(String name) {
        // for subclasses
    }

    /** @param averaging how the values of the method's grids are now timed */
    public void onAveragingChanged(GridTimeMode averaging) {
        // for subclasses
    }
}
