package hms.gui.basin;

import hms.model.met.MetComponent;

/**
 * Shows a met component's new name in its panel.
 */
class MetListener extends hms.model.met.MetListener {

    /** The panel updated; null once disposed. */
    private MetPanel panel;

    /**
     * @param panel     the panel updated
     * @param component the met component listened to
     */
    MetListener(MetPanel panel, MetComponent component) {
        super(component);
        this.panel = panel;
    }

    /**
     * Stops listening and lets go of the panel.
     */
    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onNameChanged(String newName) {
        MetPanel current = panel;
        if (current != null) {
            current.setNameLater(newName);
        }
    }
}
