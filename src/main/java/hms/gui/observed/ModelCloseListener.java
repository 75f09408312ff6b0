/*
 * Closes the observed-data frame when the basin it was built with signals a close; the frame's
 * window-closed handling then releases its resources.
 */
package hms.gui.observed;

import hms.model.basin.BasinProxy;
import hms.model.basin.BasinEventListener;

class ModelCloseListener extends BasinEventListener {

  final ObservedDataFrame owner;

  ModelCloseListener(ObservedDataFrame owner, BasinProxy basin) {
    super(basin);
    this.owner = owner;
  }

  @Override
  public void onClose() {
    this.owner.closeWindow();
  }
}
