/*
 * Forwards a double click on the chooser table to selectRow; click counts of 1 or 3 are ignored.
 */
package hms.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ChooserDoubleClick extends MouseAdapter {

  final MChooserInit task;

  ChooserDoubleClick(MChooserInit task) {
    this.task = task;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e.getClickCount() == 2) {
      task.dialog.selectRow();
    }
  }
}
