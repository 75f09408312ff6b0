/*
 * Callbacks, empty by default, that FlowDiverter calls after its pattern name or constant flow
 * changes.
 */
package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;

public class FlowDiverterListener extends DiverterListener
{
    public FlowDiverterListener(FlowDiverter diverter)
    {
        super(diverter);
    }
    
    public void onPatternChanged(String name) {}
    public void onConstantFlowChanged(HecDouble value) {}
}
