package hms.gui.maricopa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Fills the land use table join choices, for the shapefile join and for the Kb join, when the
 * land use table path changes.
 */
class ClarkTableListener implements DocumentListener {
  final MaricopaClarkWizard owner;

  ClarkTableListener(MaricopaClarkWizard owner) {
    this.owner = owner;
  }

  private void updateTableJoins() {
    owner.landUseTableJoinBox.populateFrom(owner.landUseTableField,
        SelectionColumnMap.columnsFor("landuse.table.join.selection"));
    owner.kbLandUseTableJoinBox.populateFrom(owner.landUseTableField,
        SelectionColumnMap.columnsFor("landuse.table.join.selection2"));
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    updateTableJoins();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    updateTableJoins();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    updateTableJoins();
  }
}
