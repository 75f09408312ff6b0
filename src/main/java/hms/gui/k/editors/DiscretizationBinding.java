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
    // The model's path is taken as it is, even when its file is not on disk: setPathToFile would
    // skip such a path, and a later compute would put the old path back on the model.
    editor.pathToFile = basinElement.getPath();
    editor.changeSupport.firePropertyChange("discretization", null, basinElement);
  }
}
