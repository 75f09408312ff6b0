/*
 * Re-fires a rename of the watched element as a "name" property change on the owning cell, so the
 * cell's listeners see it.
 */
package hms.gui.k.editors;

import hms.model.ElementListener;
import hms.model.ModelElement;

class CellNameListener extends ElementListener {
  final GriddedGreenAmptCell owner;

  CellNameListener(GriddedGreenAmptCell owner, ModelElement element) {
    super(element);
    this.owner = owner;
  }

  @Override
  public void onNameChanged(String oldName, String newName) {
    this.owner.changes.firePropertyChange("name", oldName, newName);
  }
}
