/*
 * Runnable that writes a text into a depth-area panel's description field, doing nothing if the
 * panel was disposed before it ran.
 */
package hms.gui.basin;

class DepthAreaDescriptionUpdater implements Runnable {
    final DepthAreaPanel panel;
    final String text;

    DepthAreaDescriptionUpdater(DepthAreaPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.descriptionField.setFieldText(text);
    }
}
