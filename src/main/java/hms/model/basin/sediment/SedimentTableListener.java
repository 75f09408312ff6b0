package hms.model.basin.sediment;

import hms.ParameterValue;
import hms.model.basin.erosion.GrainSizeGroup;

/**
 * Listens to a percent deposition limit. It registers on construction; the callback does
 * nothing, so a subclass overrides it.
 */
public class SedimentTableListener {

    private SedimentTable table;

    /**
     * @param table the limit to listen to
     */
    public SedimentTableListener(SedimentTable table) {
        this.table = table;
        table.addListener(this);
    }

    /** Stops listening; a second call does nothing. */
    public void detach() {
        if (table != null) {
            table.removeListener(this);
            table = null;
        }
    }

    /**
     * Called when the percent of a class changed.
     *
     * @param kind the class
     * @param value a copy of the new percent
     */
    public void onTableValueChanged(GrainSizeGroup kind, ParameterValue value) {
    }
}
