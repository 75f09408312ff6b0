package hms.gui;

import javax.swing.JTextField;

/// The [ChooserSource] of a text field: the chooser starts on the field's text and puts the
/// chosen item into the field.
///
class TextFieldSource implements ChooserSource {

  /// The text field the chooser serves.
  private final JTextField field;

  /// The item chosen, held until it is committed.
  private String chosen;

  /// @param field the text field the chooser serves
  TextFieldSource(JTextField field) {
    this.field = field;
  }

  @Override
  public String getSelection() {
    return field.getText();
  }

  @Override
  public void setSelection(String value) {
    this.chosen = value;
  }

  @Override
  public void commit() {
    if (chosen != null) {
      field.setText(chosen);
    }
  }
}
