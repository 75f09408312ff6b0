package hms.gui.forecast;

/**
 * A Task which does the real work for the ElementPanel. After the baseflow zone
 * configuration changed, the zone rows are rebuilt and then the element rows of
 * the selected zone.
 */
class RefreshBaseflowTask implements Runnable {

    final ElementPanel panel;

    RefreshBaseflowTask(ElementPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.refreshBaseflowRows();
        panel.reloadOverrideRows();
    }
}
