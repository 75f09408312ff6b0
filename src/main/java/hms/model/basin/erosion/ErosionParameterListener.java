package hms.model.basin.erosion;

import hms.ParameterValue;

import java.time.LocalDate;

/**
 * Listens to the parameters of a USGS debris-flow method. The method reports its concentration
 * exponent as a changed value and its flow rate threshold as an updated one, and these arrive
 * here under their own names, as do the relief and burn area. Every named callback is empty, so a
 * subclass overrides only the changes it handles.
 */
public class ErosionParameterListener extends ErosionListener {

    /**
     * @param model the debris-flow method to listen to
     */
    public ErosionParameterListener(ErosionModel model) {
        super(model);
    }

    @Override
    public void onValueChanged(ParameterValue value) {
        concentrationExponentChanged(value);
    }

    @Override
    public void onValueUpdated(ParameterValue value) {
        flowRateThresholdChanged(value);
    }

    /** @param value the new watershed relief */
    public void onReliefChanged(ParameterValue value) {
        watershedReliefChanged(value);
    }

    /** @param value the new total burn area */
    public void onTotalBurnAreaChanged(ParameterValue value) {
        totalBurnAreaChanged(value);
    }

    /** @param value the new concentration exponent */
    public void concentrationExponentChanged(ParameterValue value) {
    }

    /** @param value the new flow rate threshold */
    public void flowRateThresholdChanged(ParameterValue value) {
    }

    /** @param value the new watershed relief */
    public void watershedReliefChanged(ParameterValue value) {
    }

    /** @param value the new total burn area */
    public void totalBurnAreaChanged(ParameterValue value) {
    }

    /** @param date the new burn date, or null when cleared */
    public void burnDateChanged(LocalDate date) {
    }
}
