package hms.gui.structure.editor;

import hms.model.basin.diverter.FlowDiversionMethod;
import hms.model.basin.diverter.InflowDiverterListener;

/**
 * Defines methods for responding to changes in
 * the inflow diversion model
 */
class InflowDiversionListener extends InflowDiverterListener {

    /**
     * Editor whose table field is reread whenever the diversion function changes.
     */
    final InflowDiversionEditor owner;

    InflowDiversionListener(InflowDiversionEditor panel, FlowDiversionMethod method) {
        super(method);
        this.owner = panel;
    }

    /**
     * Responds to a change in the diversion function and
     * updates the field in response
     * @param text input text function
     */
    @Override
    public void onTextChanged(String text) {
        // The text argument is ignored. refreshTable reads the function from the diverter again.
        owner.refreshTable();
    }

}
