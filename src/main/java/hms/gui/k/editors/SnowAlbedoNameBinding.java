package hms.gui.k.editors;

import hms.model.ElementListener;
import hms.model.ModelElement;

/**
 * Keeps the name of a snow row in step with its subbasin's.
 */
class SnowAlbedoNameBinding extends ElementListener {

  private final SnowAlbedoEditor row;

  /**
   * @param row the row of the snow method
   * @param element the subbasin followed
   */
  SnowAlbedoNameBinding(SnowAlbedoEditor row, ModelElement element) {
    super(element);
    this.row = row;
  }

  @Override
  public void onNameChanged(String oldName, String newName) {
    row.setName(newName);
  }
}
