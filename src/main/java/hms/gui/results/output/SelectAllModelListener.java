/*
 * After each model change, clicks the select-all box whenever its state contradicts the visible
 * rows.
 */
package hms.gui.results.output;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class SelectAllModelListener implements TableModelListener {
    final SelectAllHeaderRenderer renderer;

    SelectAllModelListener(SelectAllHeaderRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void tableChanged(TableModelEvent tableModelEvent) {
        if (shouldSyncSelectAll()) {
            // doClick fires the item listener, which sets all rows and fires another change. By
            // then the box matches the rows, so the check stops the loop.
            renderer.selectAllBox.doClick();
            renderer.header.repaint();
        }
    }

    private boolean shouldSyncSelectAll() {
        boolean all = true;
        boolean none = true;
        boolean any = false;
        for (int i = 0; i < renderer.tableModel.getRowCount(); i++) {
            if (renderer.tableModel.isCellEditable(i, 0)) {
                boolean includedRow = (boolean) renderer.tableModel.getValueAt(i, 0);
                all &= includedRow;
                none &= (!includedRow);
                any = true;
            }
        }
        // Only rows with an editable include cell count, and with none nothing syncs. For example,
        // all editable rows on with the box off gives true.
        return any && ((all && !renderer.selectAllBox.isSelected())
                || (none && renderer.selectAllBox.isSelected()));
    }
}
