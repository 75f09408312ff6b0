package hms.gui;

import hms.gui.widgets.SelectableComboBox;

/// The [ChooserSource] of a combo box: the chooser starts on the combo's selected item and
/// selects the chosen item in the combo.
///
class FieldValueSource implements ChooserSource {

  /// The combo box the chooser serves.
  private final SelectableComboBox<String> field;

  /// The item chosen, held until it is committed.
  private String chosen;

  /// @param field the combo box the chooser serves
  FieldValueSource(SelectableComboBox<String> field) {
    this.field = field;
  }

  @Override
  public String getSelection() {
    return field.getSelectedText();
  }

  @Override
  public void setSelection(String value) {
    this.chosen = value;
  }

  /// Selects the chosen item in the combo box; the combo fires its action listeners as for a
  /// choice made in it.
  @Override
  public void commit() {
    if (chosen != null) {
      field.setSelectedItem(chosen);
    }
  }
}
