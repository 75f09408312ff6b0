package hms.model.met.temperature;

import hms.model.data.grid.timing.GridTimeMode;
import hms.model.met.MetGroupMember;

/** A group member that is told when the grid name or mode changes. */
public class GridObserver extends MetGroupMember {

    /**
     * Its setters are no-ops. Subclasses override them to react to a changed grid name or mode.
     */
    public GridObserver(TemperatureGrid p) {
        super(p);
    }

    public void setGridName(@SuppressWarnings("unused") String path) {
        // Nothing to do here; subclasses may react.
    }

    public void setGridMode(@SuppressWarnings("unused") GridTimeMode dataMode) {
        // Nothing to do here; subclasses may react.
    }
}
