package hms.gui.basin;

/**
 * Shows the element's reference length and flow in the options panel on the event dispatch
 * thread.
 */
class ReferenceValuesUpdater implements Runnable {

    /** The panel updated. */
    final ElementOptionsPanel panel;

    /** The reference length's text. */
    final String length;

    /** Whether the reference flow is set. */
    final boolean flowSet;

    /** The reference flow's text. */
    final String flow;

    /**
     * @param panel   the panel updated
     * @param length  the reference length's text
     * @param flowSet whether the reference flow is set; an unset flow shows empty
     * @param flow    the reference flow's text
     */
    ReferenceValuesUpdater(ElementOptionsPanel panel, String length, boolean flowSet, String flow) {
        this.panel = panel;
        this.length = length;
        this.flowSet = flowSet;
        this.flow = flow;
    }

    @Override
    public void run() {
        if (!panel.disposed) {
            panel.refLField.setValue(length);
            panel.refQField.setValue(flowSet ? flow : "");
        }
    }
}
