package hms.model.met.wind;

import hms.model.met.MetGroupMember;
import hms.model.data.grid.timing.GridTimeMode;

/**
 * Child of WindGridMet that is told when the grid name or selection changes. It is found through
 * getChildren, and its default handlers do nothing.
 */
public class WindGridObserver extends MetGroupMember {
    public WindGridObserver(WindGridMet parent) {
        super(parent);
    }

    /**
     * Called when the name of the wind speed grid has changed
     * @param new_name The new name
     */
    public void onGridName(final String new_name) {}

    /**
     * Called when the time series selection of the wind speed grid has changed
     * @param selection New mode
     */
    public void onMode(final GridTimeMode selection) {}
}
