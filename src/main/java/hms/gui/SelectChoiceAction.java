package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the Select button by choosing the highlighted row through selectRow.
 */
class SelectChoiceAction implements ActionListener {

  final MChooserDialog dialog;

  SelectChoiceAction(MChooserDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    dialog.selectRow();
  }
}
