package hms.gui.forecast;

/**
 * A Task which does the real work for the ElementPanel. After the route zone
 * configuration changed, the zone rows are rebuilt and then the element rows of
 * the selected zone.
 */
class RefreshRouteTask implements Runnable {

    final ElementPanel panel;

    RefreshRouteTask(ElementPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.refreshRouteRows();
        panel.reloadOverrideRows();
    }
}
