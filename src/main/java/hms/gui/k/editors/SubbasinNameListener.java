/*
 * Keeps an ErosionSubbasinRow's name in step with its model element by setting the row's name
 * field and firing a "name" change.
 */
package hms.gui.k.editors;

import hms.model.ElementListener;
import hms.model.ModelElement;

class SubbasinNameListener extends ElementListener {

  final ErosionSubbasinRow owner;

  SubbasinNameListener(ErosionSubbasinRow owner, ModelElement element) {
    this.owner = owner;
    super(element);
  }

  @Override
  public void onNameChanged(String oldName, String newName) {
    owner.name = newName;
    owner.support.firePropertyChange("name", oldName, newName);
  }
}
