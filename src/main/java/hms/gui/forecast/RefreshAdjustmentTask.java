package hms.gui.forecast;

import hms.model.UncertaintyParameter;

/**
 * A Task which does the real work for the ElementPanel. After a zone adjustment
 * changed, its cell in the zone table shows the stored adjustment and the
 * elements of the zone that are not overridden show the value they inherit.
 */
class RefreshAdjustmentTask implements Runnable {

    final ElementPanel panel;
    final UncertaintyParameter parameter;
    final String zoneName;

    RefreshAdjustmentTask(ElementPanel panel, UncertaintyParameter parameter, String zoneName) {
        this.panel = panel;
        this.parameter = parameter;
        this.zoneName = zoneName;
    }

    @Override
    public void run() {
        panel.updatePrimaryCell(zoneName, parameter);
        panel.propagateAdjustment(zoneName, parameter);
    }
}
