/*
 * On any change to the watched document, refills five of the Green and Ampt wizard's boxes from
 * its land use table field: the table join box and the ia, imperv, vegCover and condition
 * selections. Each box gets the columns SelectionColumnMap holds for its own key.
 */
package hms.gui.maricopa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Fills the land use table join and the land use field choices when the land use table path
 * changes.
 */
class LandUseListener implements DocumentListener {
  final MaricopaGreenAmptWizard owner;

  LandUseListener(MaricopaGreenAmptWizard owner) {
    this.owner = owner;
  }

  /**
   * All five boxes read the same field and differ only in key, so each keystroke in the path
   * repopulates every one of them.
   */
  private void updateLandUseFields() {
    owner.landUseTableJoin.populateFrom(owner.landUseTableField,
        SelectionColumnMap.columnsFor("landuse.table.join.selection"));
    owner.iaSelection.populateFrom(owner.landUseTableField,
        SelectionColumnMap.columnsFor("field.ia.selection"));
    owner.impervSelection.populateFrom(owner.landUseTableField,
        SelectionColumnMap.columnsFor("field.imperv.selection"));
    owner.vegCoverSelection.populateFrom(owner.landUseTableField,
        SelectionColumnMap.columnsFor("field.vegcover.selection"));
    owner.conditionSelection.populateFrom(owner.landUseTableField,
        SelectionColumnMap.columnsFor("field.dtheta.condition.selection"));
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    updateLandUseFields();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    updateLandUseFields();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    updateLandUseFields();
  }
}
