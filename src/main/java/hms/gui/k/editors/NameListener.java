/*
 * Keeps a SnyderMethodItem's cached name in step with its model element: on a rename it stores the
 * new name, then fires a "name" property change.
 */
package hms.gui.k.editors;

import hms.model.ElementListener;
import hms.model.ModelElement;

class NameListener extends ElementListener {
  
  final SnyderMethodItem owner;

  NameListener(SnyderMethodItem owner, ModelElement source) {
    super(source);
    this.owner = owner;
  }

  @Override
  public void onNameChanged(String oldName, String newName) {
    owner.name = newName;
    owner.changeSupport.firePropertyChange("name", oldName, newName);
  }

}
