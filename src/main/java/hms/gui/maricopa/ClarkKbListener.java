/*
 * Whenever the watched document changes, refills three of the wizard's boxes from its Kb table
 * field: the Kb table join box and the m and b field boxes, each with the columns
 * SelectionColumnMap holds for its own key.
 */
package hms.gui.maricopa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Fills the Kb table join and coefficient choices when the Kb table path changes.
 */
class ClarkKbListener implements DocumentListener {
  final MaricopaClarkWizard owner;

  ClarkKbListener(MaricopaClarkWizard owner) {
    this.owner = owner;
  }

  /**
   * All three boxes are repopulated on every call, even when a single character of the path
   * changed.
   */
  private void updateKbFields() {
    owner.kbTableJoinBox.populateFrom(owner.kbTableField,
        SelectionColumnMap.columnsFor("kb.table.join.selection"));
    owner.kbMFieldBox.populateFrom(owner.kbTableField,
        SelectionColumnMap.columnsFor("field.kb.m.selection"));
    owner.kbBFieldBox.populateFrom(owner.kbTableField,
        SelectionColumnMap.columnsFor("field.kb.b.selection"));
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    updateKbFields();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    updateKbFields();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    updateKbFields();
  }
}
