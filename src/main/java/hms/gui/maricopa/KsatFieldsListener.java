/*
 * Any insert, removal or attribute change in the ksat table path field refills the five lookup
 * combos of GreenAmptKsatStep from that field. Each combo gets its default column names from
 * SelectionColumnMap.
 */
package hms.gui.maricopa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * repopulates the ksat table field selectors when the ksat table path changes
 */
class KsatFieldsListener implements DocumentListener {

  final GreenAmptKsatStep owner;

  KsatFieldsListener(GreenAmptKsatStep owner) {
    this.owner = owner;
  }

  private void updateFields() {
    // For example, the lookup combo gets [xksat], the normal deficit combo [Dtheta_normal,
    // DTHETA_Normal] and the suction head combo [PSIF]. A key missing from the map would yield an
    // empty list.
    owner.xksatLookupSelection.populateFrom(owner.ksatTableField,
        SelectionColumnMap.columnsFor("field.xksat.lookup.selection"));
    owner.initDefNormSelection.populateFrom(owner.ksatTableField,
        SelectionColumnMap.columnsFor("field.dtheta.normal.selection"));
    owner.initDefWetSelection.populateFrom(owner.ksatTableField,
        SelectionColumnMap.columnsFor("field.dtheta.wet.selection"));
    owner.initDefDrySelection.populateFrom(owner.ksatTableField,
        SelectionColumnMap.columnsFor("field.dtheta.dry.selection"));
    owner.suctionHeadSelection.populateFrom(owner.ksatTableField,
        SelectionColumnMap.columnsFor("field.suctionhead.selection"));
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    updateFields();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    updateFields();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    updateFields();
  }
}
