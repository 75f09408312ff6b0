package hms.model.basin.erosion;

import hms.ParameterValue;
import hms.model.basin.sediment.SedimentTableListener;

/**
 * Listens to a percent deposition limit and hears each changed percent as a changed fraction.
 */
public class PercentDepositionLimitAdapter extends SedimentTableListener {

    /**
     * @param limit the limit to listen to
     */
    public PercentDepositionLimitAdapter(PercentDepositionLimit limit) {
        super(limit);
    }

    @Override
    public void onTableValueChanged(GrainSizeGroup kind, ParameterValue value) {
        onSedimentFractionChanged(kind, value);
    }

    /**
     * Called when the percent of a class changed; does nothing here.
     *
     * @param kind the class
     * @param value a copy of the new percent
     */
    public void onSedimentFractionChanged(GrainSizeGroup kind, ParameterValue value) {
    }
}
