package hms.gui.k.editors;

import hms.model.ElementListener;
import hms.model.basin.Subbasin;

/**
 * Tells the table when the subbasin of an unstructured discretization row is renamed; the row
 * reads its name from the subbasin, so only the event is needed.
 */
class ConnectionRowNameBinding extends ElementListener {

  private final UnstructuredConnectionRow row;

  /**
   * @param row the row of the subbasin
   * @param subbasin the subbasin followed
   */
  ConnectionRowNameBinding(UnstructuredConnectionRow row, Subbasin subbasin) {
    super(subbasin);
    this.row = row;
  }

  @Override
  public void onNameChanged(String oldName, String newName) {
    row.changeSupport.firePropertyChange("name", oldName, newName);
  }
}
