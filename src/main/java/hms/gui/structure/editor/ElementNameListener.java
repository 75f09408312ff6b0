package hms.gui.structure.editor;

import hms.model.basin.DiversionAdapter;
import hms.model.basin.Diversion;

class ElementNameListener extends DiversionAdapter {

    final BasinElementPanel panel;

    ElementNameListener(BasinElementPanel panel, Diversion basin) {
        super(basin);
        this.panel = panel;
    }

    /**
     * Responds by updating the label text of the panel
     * @param oldName original name of the element
     * @param newName new name of the element
     */
    @Override
    public void onElementNameChanged(String oldName, String newName) {
        // Only the new name is shown; the old name is ignored. The label is created by buildPanel.
        panel.elementNameValue.setValueText(newName);
    }
}
