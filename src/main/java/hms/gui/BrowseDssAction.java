/*
 * Relays an action from its button to browseDss on the dialog reached through the given
 * ImportHec1Init.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseDssAction implements ActionListener {

  final ImportHec1Init layout;

  BrowseDssAction(ImportHec1Init layout) {
    this.layout = layout;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    layout.dialog.browseDss();
  }
}
