/*
 * Writes the frame's bounds back on every resize and move, so the stored size and location follow
 * the window without waiting for it to close.
 */
package hms.gui.observed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeMoveAdapter extends ComponentAdapter {

  final ObservedDataFrame owner;

  ResizeMoveAdapter(ObservedDataFrame owner) {
    this.owner = owner;
  }

  @Override
  public void componentResized(ComponentEvent e) {
    this.owner.saveBounds();
  }

  @Override
  public void componentMoved(ComponentEvent e) {
    this.owner.saveBounds();
  }
}
