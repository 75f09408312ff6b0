/*
 * Relays an action from the import dialog's cancel button to close on the dialog held by its
 * ImportHec1Init.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelImportAction implements ActionListener {

  final ImportHec1Init layout;

  CancelImportAction(ImportHec1Init layout) {
    this.layout = layout;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    layout.dialog.close();
  }
}
