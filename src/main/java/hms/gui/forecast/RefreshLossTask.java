package hms.gui.forecast;

/**
 * A Task which does the real work for the ElementPanel. After the loss zone
 * configuration changed, the zone rows are rebuilt and then the element rows of
 * the selected zone.
 */
class RefreshLossTask implements Runnable {

    final ElementPanel panel;

    RefreshLossTask(ElementPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.refreshLossRows();
        panel.reloadOverrideRows();
    }
}
