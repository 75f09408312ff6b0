/*
 * Forwards header clicks on view column 0 to the select-all checkbox, because a renderer component
 * is only painted and never receives mouse events of its own.
 */
package hms.gui.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

class HeaderClickListener extends MouseAdapter {

    final JTableHeader header;
    final CheckBoxHeaderRenderer renderer;

    HeaderClickListener(CheckBoxHeaderRenderer renderer, JTableHeader header) {
        this.renderer = renderer;
        this.header = header;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        int columnIndex = header.columnAtPoint(e.getPoint());
        if (columnIndex == 0) {
            // doClick toggles the box and fires its action listener, as a real click would.
            this.renderer.selectAllBox.doClick();
        }
    }
}
