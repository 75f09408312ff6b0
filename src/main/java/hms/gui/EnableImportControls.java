/*
 * Re-enables the same nine fields and buttons that DisableImportControls turns off, then clears
 * the dialog's busy flag once every control accepts input again.
 */
package hms.gui;

class EnableImportControls implements Runnable {

  final Hec1ImportDialog dialog;

  EnableImportControls(Hec1ImportDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void run() {

    dialog.hec1PathField.setEnabled(true);
    dialog.dssPathField.setEnabled(true);
    dialog.startDateField.setEnabled(true);
    dialog.endDateField.setEnabled(true);
    dialog.nameField.setEnabled(true);
    dialog.hec1BrowseButton.setEnabled(true);
    dialog.dssBrowseButton.setEnabled(true);
    dialog.runButton.setEnabled(true);
    dialog.cancelButton.setEnabled(true);
    dialog.busy = false;
  }
}
