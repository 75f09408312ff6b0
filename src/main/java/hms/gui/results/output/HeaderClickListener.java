/*
 * Turns a click on the header's first column into a click on the select-all check box, which fires
 * its item listener and updates the visible rows.
 */
package hms.gui.results.output;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HeaderClickListener extends MouseAdapter {
    final SelectAllHeaderRenderer renderer;

    HeaderClickListener(SelectAllHeaderRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        int col = renderer.header.columnAtPoint(mouseEvent.getPoint());
        if (col == 0) {
            renderer.selectAllBox.doClick();
        }
    }
}
