/*
 * Shows the given text on the forecast dialog's message label and applies the stored font first
 * when one is set.
 */
package hms.gui;

import hms.model.data.DataStore;

import java.awt.Font;

class SetLabelTextTask implements Runnable {
  final String text;
  final ForecastDialog dialog;

  SetLabelTextTask(ForecastDialog d, String t) {
    dialog = d;
    text = t;
  }

  public void run() {
    // Does nothing after a stop or a failure, so the label keeps its final text.
    if(dialog.stopRequested || dialog.failed) return;
    Font font = DataStore.getInstance().getFont();
    if(font != null) dialog.messageLabel.setFont(font);
    dialog.messageLabel.setText(text);
  }
}
