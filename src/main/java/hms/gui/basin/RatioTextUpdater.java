package hms.gui.basin;

/**
 * Shows the element's flow ratio in the options panel on the event dispatch thread.
 */
class RatioTextUpdater implements Runnable {

    /** The panel updated. */
    final ElementOptionsPanel panel;

    /** The ratio's text; empty for none. */
    final String text;

    /**
     * @param panel the panel updated
     * @param text  the ratio's text
     */
    RatioTextUpdater(ElementOptionsPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run() {
        // Only subbasins and sources have a ratio field.
        if (!panel.disposed && panel.ratioField != null) {
            panel.ratioField.setValue(text);
        }
    }
}
