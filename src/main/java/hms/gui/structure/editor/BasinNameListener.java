/*
 * Keeps a panel's basin-name value label in step with the basin model by writing each new name
 * into it. BasinElementPanel creates one per panel and detaches it in dispose.
 */
package hms.gui.structure.editor;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinModel;

class BasinNameListener extends BasinModelAdapter {

    final BasinElementPanel panel;


    BasinNameListener(BasinElementPanel panel, BasinModel model) {
        super(model);
        this.panel = panel;
    }

    /**
     * Responds to basin name changes to update the UI
     */
    @Override
    public void onBasinNameChanged(String newName) {
        panel.basinNameValue.setValueText(newName);
    }
}
