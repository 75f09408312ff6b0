/*
 * On any change to the watched document, refills eight of the Green and Ampt wizard's boxes from
 * its soils table field: the soils table join box and the rockOut, xksat, effPercent, initDefNorm,
 * initDefWet, initDefDry and suctionHead selections. Each box gets the columns SelectionColumnMap
 * holds for its own key.
 */
package hms.gui.maricopa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Fills the soils table join and the soil field choices when the soils table path changes.
 */
class SoilsTableListener implements DocumentListener {
  final MaricopaGreenAmptWizard owner;

  SoilsTableListener(MaricopaGreenAmptWizard owner) {
    this.owner = owner;
  }

  /**
   * All eight boxes read the one soils table field and differ only in their key, so another column
   * choice takes one more line of this kind.
   */
  private void updateSoilFields() {
    owner.soilsTableJoin.populateFrom(owner.soilsTableField,
        SelectionColumnMap.columnsFor("soils.table.join.selection"));
    owner.rockOutSelection.populateFrom(owner.soilsTableField,
        SelectionColumnMap.columnsFor("field.rockout.selection"));
    owner.xksatSelection.populateFrom(owner.soilsTableField,
        SelectionColumnMap.columnsFor("field.xksat.selection"));
    owner.effPercentSelection.populateFrom(owner.soilsTableField,
        SelectionColumnMap.columnsFor("field.effpercent.selection"));
    owner.initDefNormSelection.populateFrom(owner.soilsTableField,
        SelectionColumnMap.columnsFor("field.dtheta.normal.selection"));
    owner.initDefWetSelection.populateFrom(owner.soilsTableField,
        SelectionColumnMap.columnsFor("field.dtheta.wet.selection"));
    owner.initDefDrySelection.populateFrom(owner.soilsTableField,
        SelectionColumnMap.columnsFor("field.dtheta.dry.selection"));
    owner.suctionHeadSelection.populateFrom(owner.soilsTableField,
        SelectionColumnMap.columnsFor("field.suctionhead.selection"));
  }

  /**
   * Every inserted or removed character reruns all eight refills.
   */
  @Override
  public void insertUpdate(DocumentEvent e) {
    updateSoilFields();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    updateSoilFields();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    updateSoilFields();
  }
}
