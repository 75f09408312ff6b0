package hms.gui.k.editors;

import hms.model.basin.ElementAdapter;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;

/**
 * Forwards subbasin name and discretization events to the editor's property listeners.
 */
class DiscretizationBinding extends ElementAdapter {

  final DiscretizationEditor editor;

  DiscretizationBinding(DiscretizationEditor editor, Subbasin element) {
    super(element);
    this.editor = editor;
  }

  @Override
  public void onNameChanged(String oldName, String newName) {
    editor.changeSupport.firePropertyChange("name", oldName, newName);
  }

  @Override
  public void onDiscretizationChanged(Discretization basinElement) {
    // setPathToFile skips paths that do not exist, so the editor may keep its old path while the
    // "discretization" event still fires.
    editor.setPathToFile(basinElement.getPath());
    editor.changeSupport.firePropertyChange("discretization", null, basinElement);
  }
}
