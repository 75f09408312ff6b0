/*
 * Applies the select-all box state to every visible row of the model, repainting the header so the
 * box shows its new state.
 */
package hms.gui.results.output;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectAllItemListener implements ItemListener {
    final SelectAllHeaderRenderer renderer;

    SelectAllItemListener(SelectAllHeaderRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        renderer.header.repaint();
        boolean included = itemEvent.getStateChange() == ItemEvent.SELECTED;
        renderer.tableModel.setAllRowsIncluded(included);
    }
}
