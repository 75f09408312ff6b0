/*
 * Deferred final step of a choice: stores the value in the dialog's source, commits it there, then
 * closes the dialog.
 */
package hms.gui;

class ChooserSelectTask implements Runnable {

  final String value;

  final MChooserDialog dialog;

  ChooserSelectTask(MChooserDialog dialog, String value) {
    this.dialog = dialog;
    this.value = value;
  }

  @Override
  public void run() {
    dialog.source.setSelection(value);
    dialog.source.commit();
    dialog.close();
  }
}
