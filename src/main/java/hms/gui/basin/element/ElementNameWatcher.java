/*
 * Keeps the element name row of a BasinElementPanel current; only the new name is used and the old
 * one is ignored.
 */
package hms.gui.basin.element;

import hms.model.basin.ElementAdapter;
import hms.model.basin.ReachElement;

class ElementNameWatcher extends ElementAdapter {
    final BasinElementPanel panel;

    ElementNameWatcher(BasinElementPanel panel, ReachElement element) {
        super(element);
        this.panel = panel;
    }

    @Override
    public void onNameChanged(final String oldName, final String newName) {
        panel.nameField.setValue(newName);
    }
}
