/*
 * Returned by ComponentEditor.create when the area method is not an AreaDiverter. It adds no rows,
 * never reports changes, and does nothing otherwise.
 */
package hms.gui.structure.editor;

import java.awt.Component;

class EmptyComponentEditor extends ComponentEditor {
    @Override
    public void detach() {}

    @Override
    public void refresh() {}

    @Override
    public Component[] getComponents() {
        return new Component[0];
    }

    @Override
    public boolean hasChanges() {
        return false;
    }

    @Override
    public void apply() {}
}
