/*
 * Keeps the editor's name in step with the model element, writing the new name straight into the
 * field and firing a "name" event.
 */
package hms.gui.k.editors;

import hms.model.ElementListener;
import hms.model.ModelElement;

class SedimentGrainBinding extends ElementListener {

  final SedimentGrainEditor editor;

  SedimentGrainBinding(SedimentGrainEditor editor, ModelElement element) {
    super(element);
    this.editor = editor;
  }

  @Override
  public void onNameChanged(String oldName, String newName) {
    editor.name = newName;
    editor.changeSupport.firePropertyChange("name", oldName, newName);
  }
}
