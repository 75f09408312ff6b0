/*
 * Any insert, removal or attribute change in the land use table path's document refills two combos
 * from that field. These are the table join combo and the Kn field combo, using the default names
 * LUCODE and Kn from SelectionColumnMap.
 */
package hms.gui.maricopa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Repopulates the land use table combos when the
 * land use table path changes
 */
class JoinTablesListener implements DocumentListener {

  final TerrainPanel owner;

  JoinTablesListener(TerrainPanel owner) {
    this.owner = owner;
  }

  private void updateTableJoins() {
    owner.landUseTableJoinBox.populateFrom(owner.landUseTableField,
        SelectionColumnMap.columnsFor("landuse.table.join.selection"));
    owner.knFieldBox.populateFrom(owner.landUseTableField,
        SelectionColumnMap.columnsFor("field.kn.selection"));
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    // Each edit fires this, so every partial path typed is passed to populateFrom as well.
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
