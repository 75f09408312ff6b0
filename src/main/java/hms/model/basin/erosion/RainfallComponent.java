/*
 * Listener with empty rainfall-threshold hooks; MsdpmDebrisFlow sends burn-date and fire-type
 * changes only to this type.
 */
package hms.model.basin.erosion;

import hms.ParameterValue;

public class RainfallComponent extends DebrisFlowListener {
    public RainfallComponent(final MsdpmDebrisFlow msdpmDebrisFlow) {
        super(msdpmDebrisFlow);
    }

    public void minimumRainfallChanged(final ParameterValue parameterValue) {
    }

    public void rainfallIntensityChanged(final ParameterValue parameterValue) {
    }

}
