package hms.gui.structure.editor;

import hec.heclib.util.HecDouble;
import hms.model.basin.diverter.FlowDiverter;
import hms.model.basin.diverter.FlowDiverterListener;

/**
 * Defines notification methods that respond to
 * changes in the constant flow diversion model
 */
class ConstantFlowListener extends FlowDiverterListener {

    /**
     * Each callback ignores its argument and rereads the value from the diverter through the
     * editor.
     */
    final ConstantFlowEditor owner;

    ConstantFlowListener(ConstantFlowEditor panel, FlowDiverter diverter) {
        super(diverter);
        this.owner = panel;
    }

    /**
     * Responds to changes in the diversion method's
     * flow parameter
     */
    @Override
    public void onConstantFlowChanged(HecDouble out) {
        // The value in out is not used. refreshFlow fetches the flow from the diverter again.
        owner.refreshFlow();
    }

    /**
     * Responds to changes in the diversion method's
     * pattern information
     */
    @Override
    public void onPatternChanged(String text) {
        owner.refreshPattern();
    }
}
