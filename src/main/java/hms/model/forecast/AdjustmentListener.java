/*
 * Registers itself with the given adjustment when constructed and unregisters in detach, after
 * which the adjustment is null. Both callbacks do nothing here, so a subclass overrides them to
 * react to value and type changes.
 */
package hms.model.forecast;

import hms.ParameterValue;

public class AdjustmentListener {
    private ParameterAdjustment adjustment;

    public AdjustmentListener(ParameterAdjustment adjustment) {
        this.adjustment = adjustment;
        this.adjustment.addListener(this);
    }

    public void detach() {
        if (adjustment != null) {
            adjustment.removeListener(this);
            adjustment = null;
        }
    }

    public ParameterAdjustment getAdjustment() {
        return adjustment;
    }

    public void onValueChanged(ParameterValue value) {
    }

    public void onTypeChanged(AdjustmentMode type) {
    }
}
