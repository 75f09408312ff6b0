/*
 * Runnable that puts a description into a control panel's description field;
 * ControlPanel.setDescription queues it, and it does nothing once the panel is disposed.
 */
package hms.gui.basin;

class DescriptionUpdater implements Runnable {
    final ControlPanel panel;
    final String description;

    DescriptionUpdater(ControlPanel panel, String description) {
        this.panel = panel;
        this.description = description;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.descriptionField.setFieldText(description);
    }
}
