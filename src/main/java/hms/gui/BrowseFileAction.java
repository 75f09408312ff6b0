/*
 * Relays an action from its button to browseHec1 on the dialog reached through the given
 * ImportHec1Init.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseFileAction implements ActionListener {

  final ImportHec1Init layout;

  BrowseFileAction(ImportHec1Init layout) {
    this.layout = layout;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    layout.dialog.browseHec1();
  }
}
