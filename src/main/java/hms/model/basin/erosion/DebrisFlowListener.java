package hms.model.basin.erosion;

import hms.ParameterValue;

import java.time.LocalDate;

/**
 * Listens to the fire and burn parameters of a debris-flow method. Every callback is empty, so a
 * subclass overrides only the changes it handles.
 */
public class DebrisFlowListener extends ErosionListener {

    /**
     * @param model the debris-flow method to listen to
     */
    public DebrisFlowListener(ErosionModel model) {
        super(model);
    }

    /** @param type the new fire factor type */
    public void fireFactorTypeChanged(FireFactorType type) {
    }

    /** @param date the new burn date, or null when cleared */
    public void burnDateChanged(LocalDate date) {
    }

    /** @param value the new fire factor */
    public void fireFactorChanged(ParameterValue value) {
    }

    /** @param value the new transposition factor */
    public void transpositionFactorChanged(ParameterValue value) {
    }

    /** @param value the new relief ratio */
    public void reliefRatioChanged(ParameterValue value) {
    }

    /** @param value the new percent burned */
    public void percentBurnChanged(ParameterValue value) {
    }
}
