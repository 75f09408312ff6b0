/*
 * Keeps an ErosionLtRow's name in step with its model element by setting the row's name field and
 * firing a "name" change through it.
 */
package hms.gui.k.editors;

import hms.model.ElementListener;
import hms.model.ModelElement;

class ErosionLtNameListener extends ElementListener {

  final ErosionLtRow owner;

  ErosionLtNameListener(ErosionLtRow owner, ModelElement element) {
    this.owner = owner;
    super(element);
  }

  @Override
  public void onNameChanged(String oldName, String newName) {
    owner.name = newName;
    owner.support.firePropertyChange("name", oldName, newName);
  }
}
