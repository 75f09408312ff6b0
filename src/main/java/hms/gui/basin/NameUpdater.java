/*
 * Runnable that sets a control panel's name label, unless the panel was disposed before it ran.
 */
package hms.gui.basin;

class NameUpdater implements Runnable {
    final ControlPanel panel;
    final String name;

    NameUpdater(ControlPanel panel, String name) {
        this.panel = panel;
        this.name = name;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.nameLabel.setText(name);
    }
}
