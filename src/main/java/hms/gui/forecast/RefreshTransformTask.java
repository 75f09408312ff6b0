package hms.gui.forecast;

/**
 * A Task which does the real work for the ElementPanel. After the transform zone
 * configuration changed, the zone rows are rebuilt and then the element rows of
 * the selected zone.
 */
class RefreshTransformTask implements Runnable {

    final ElementPanel panel;

    RefreshTransformTask(ElementPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.refreshTransformRows();
        panel.reloadOverrideRows();
    }
}
