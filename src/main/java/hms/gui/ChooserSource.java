package hms.gui;

/// Source through which [MChooserDialog] reads the current selection and writes the chosen one.
///
interface ChooserSource {

  /// The currently selected value (used to pre-select the table row).
  ///
  String getSelection();

  /// Sets the chosen value (from the table).
  ///
  void setSelection(String value);

  /// Commits the selection to the underlying source.
  ///
  void commit();
}
