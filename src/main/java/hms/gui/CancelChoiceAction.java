/*
 * Routes the chooser's cancel button to cancelSelection, which closes the dialog without writing
 * any selection back.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelChoiceAction implements ActionListener {

  final MChooserDialog dialog;

  CancelChoiceAction(MChooserDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    dialog.cancelSelection();
  }
}
