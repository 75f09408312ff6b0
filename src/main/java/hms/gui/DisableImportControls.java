/*
 * Disables all nine inputs of the import dialog, path fields, name fields and buttons alike, so no
 * edit, browse, run or cancel can start; the busy flag is left untouched.
 */
package hms.gui;

class DisableImportControls implements Runnable {

  final Hec1ImportDialog dialog;

  DisableImportControls(Hec1ImportDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void run() {

    dialog.hec1PathField.setEnabled(false);
    dialog.dssPathField.setEnabled(false);
    dialog.startDateField.setEnabled(false);
    dialog.endDateField.setEnabled(false);
    dialog.nameField.setEnabled(false);
    dialog.hec1BrowseButton.setEnabled(false);
    dialog.dssBrowseButton.setEnabled(false);
    dialog.runButton.setEnabled(false);
    dialog.cancelButton.setEnabled(false);
  }
}
