package hms.model.forecast;

import hms.ParameterValue;

import java.time.LocalDateTime;

/**
 * Both methods do nothing by default, so subclasses override only the events they need.
 */
public class SoilMoistureListener {

    /**
     * Called when a soil moisture adjustment value is set.
     */
    public void notifyValueChanged(LocalDateTime adjustmentTime, ParameterValue value) {}

    /**
     * Called when a soil moisture adjustment is removed.
     */
    public void notifyRemoved(LocalDateTime adjustmentTime) {}

}
