package hms.gui.results.output;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Listen for popup trigger clicks on the table and display popup menu
 */
class PopupMouseListener extends MouseAdapter {
    final OutputControls owner;

    PopupMouseListener(OutputControls dialog) {

        owner = dialog;
    }

    /**
     * The popup trigger is checked on release, after the selection has been updated.
     */
    @Override
    public void mouseReleased(MouseEvent e) {

        int r = owner.table.rowAtPoint(e.getPoint());
        // Clicking an unselected row selects only that row. Clicking an already selected row, or
        // outside any row, clears the selection.
        if (r >= 0 && r < owner.table.getRowCount() && !owner.table.getSelectionModel().isSelectedIndex(r)) {
            // select the row under the mouse
            owner.table.setRowSelectionInterval(r, r);
        } else {
            owner.table.clearSelection();
        }

        int rowindex = owner.table.getSelectedRow();
        // With nothing selected no menu is shown, because the menu actions act on the selected
        // row.
        if (rowindex < 0) {
            return;
        }
        if (e.isPopupTrigger() && (e.getComponent() instanceof JTable)) {
            JPopupMenu popup = owner.createPopupMenu();
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
