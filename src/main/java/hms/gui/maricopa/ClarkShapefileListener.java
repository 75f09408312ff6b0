/*
 * Refills the wizard's land use shapefile join box from its land use shapefile field whenever the
 * watched document changes, using the columns SelectionColumnMap gives for the shapefile join key.
 */
package hms.gui.maricopa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Fills the land use shapefile join choices when the shapefile path changes.
 */
class ClarkShapefileListener implements DocumentListener {
  final MaricopaClarkWizard owner;

  ClarkShapefileListener(MaricopaClarkWizard owner) {
    this.owner = owner;
  }

  private void updateShapefileJoin() {
    owner.landUseShpJoinBox.populateFrom(owner.landUseShpField,
        SelectionColumnMap.columnsFor("landuse.shapefile.join.selection"));
  }

  /**
   * Each inserted or removed character fires a callback, so the path is reread after every
   * keystroke.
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
