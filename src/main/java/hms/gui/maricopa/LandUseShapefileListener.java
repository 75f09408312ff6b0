/*
 * Refills the Green and Ampt wizard's land use shapefile join box from its land use shapefile
 * field whenever the watched document changes, with the columns SelectionColumnMap gives for the
 * shapefile join key.
 */
package hms.gui.maricopa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Fills the land use shapefile join choices when the shapefile path changes.
 */
class LandUseShapefileListener implements DocumentListener {
  final MaricopaGreenAmptWizard owner;

  LandUseShapefileListener(MaricopaGreenAmptWizard owner) {
    this.owner = owner;
  }

  private void updateShapefileJoin() {
    owner.landUseShpJoin.populateFrom(owner.landUseShapefileField,
        SelectionColumnMap.columnsFor("landuse.shapefile.join.selection"));
  }

  /**
   * Each inserted or removed character reruns the refill.
   */
  @Override
  public void insertUpdate(DocumentEvent e) {
    updateShapefileJoin();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    updateShapefileJoin();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    updateShapefileJoin();
  }
}
