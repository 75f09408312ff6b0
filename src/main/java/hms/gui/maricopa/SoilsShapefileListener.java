/*
 * Refills the Green and Ampt wizard's soils shapefile join box from its soils shapefile field
 * whenever the watched document changes, with the columns SelectionColumnMap gives for the soils
 * shapefile join key.
 */
package hms.gui.maricopa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Fills the soils shapefile join choices when the shapefile path changes.
 */
class SoilsShapefileListener implements DocumentListener {
  final MaricopaGreenAmptWizard owner;

  SoilsShapefileListener(MaricopaGreenAmptWizard owner) {
    this.owner = owner;
  }

  private void updateShapefileJoin() {
    owner.soilsShpJoin.populateFrom(owner.soilsShapefileField,
        SelectionColumnMap.columnsFor("soils.shapefile.join.selection"));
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
