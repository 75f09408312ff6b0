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
     * Some platforms report the popup trigger on press rather than release.
     */
    @Override
    public void mousePressed(MouseEvent e) {

        if (e.isPopupTrigger()) {
            mouseReleased(e);
        }
    }

    /**
     * The popup trigger is checked on release, after the selection has been updated.
     */
    @Override
    public void mouseReleased(MouseEvent e) {

        int r = owner.table.rowAtPoint(e.getPoint());
        // Clicking an unselected row selects only that row. Clicking an already selected row keeps
        // the selection; clicking outside any row clears it.
        if (r >= 0 && r < owner.table.getRowCount()) {
            if (!owner.table.getSelectionModel().isSelectedIndex(r)) {
                // select the row under the mouse
                owner.table.setRowSelectionInterval(r, r);
            }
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
