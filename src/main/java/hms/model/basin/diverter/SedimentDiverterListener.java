/*
 * Callbacks, empty by default, for SedimentDiverter changes: the new count, one changed row, or
 * the whole efficiency array.
 */
package hms.model.basin.diverter;

import hms.ParameterValue;

public class SedimentDiverterListener extends Attachment
{
    public SedimentDiverterListener(SedimentDiverter owner)
    {
        super(owner);
    }
    
    public void onResized(int count) {}
    public void onEfficiencyChanged(int row, ParameterValue value) {}
    public void onEfficienciesChanged(ParameterValue[] values) {}
}
