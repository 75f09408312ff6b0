/*
 * Posts a new element name into the panel's nameLabel2 on the event dispatch thread, doing nothing
 * once the panel is disposed.
 */
package hms.gui.basin;

class SetNameTextTask implements Runnable {

  final String text;
  final RecessionBaseflowPanel panel;

  SetNameTextTask(RecessionBaseflowPanel report, String valText) {
    panel = report;
    text = valText;
  }

  @Override
  public void run() {
    if (panel.disposed) { return; }
    panel.nameLabel2.setText(text);
  }

} // end SetNameTextTask
