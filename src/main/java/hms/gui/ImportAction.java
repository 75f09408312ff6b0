/*
 * Relays an action from the run button to submit on the dialog held by its ImportHec1Init.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportAction implements ActionListener {

  final ImportHec1Init layout;

  ImportAction(ImportHec1Init layout) {
    this.layout = layout;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    layout.dialog.submit();
  }
}
