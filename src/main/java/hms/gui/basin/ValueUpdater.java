/*
 * Runnable that writes a text into a depth-area panel's output-file field, unless the panel was
 * disposed first.
 */
package hms.gui.basin;

class ValueUpdater implements Runnable {
    final DepthAreaPanel panel;
    final String text;

    ValueUpdater(DepthAreaPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.outputFileField.setFieldText(text);
    }
}
