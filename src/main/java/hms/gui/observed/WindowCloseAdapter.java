/*
 * Runs the frame's cleanup on both window closing and window closed; onClosed returns early after
 * its first run, so resources are released only once.
 */
package hms.gui.observed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {

  final ObservedDataFrame owner;

  WindowCloseAdapter(ObservedDataFrame owner) {
    this.owner = owner;
  }

  @Override
  public void windowClosed(WindowEvent e) {
    this.owner.onClosed();
  }

  @Override
  public void windowClosing(WindowEvent e) {
    this.owner.onClosed();
  }
}
