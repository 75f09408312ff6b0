package hms.gui.basin;

import hms.model.basin.ElementAdapter;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TransformElement;

/**
 * Shows a subbasin's unit hydrograph settings again when the subbasin reports a change of its
 * transform.
 */
class DelegatingBasinListener extends ElementAdapter {

    /** The panel updated; null once disposed. */
    private UnitHydroZonePanel panel;

    /**
     * @param source   unused
     * @param panel    the panel updated
     * @param subbasin the subbasin listened to
     */
    DelegatingBasinListener(UnitHydroZonePanel source, UnitHydroZonePanel panel, Subbasin subbasin) {
        super(subbasin);
        this.panel = panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }

    @Override
    public void transformChanged(TransformElement transform) {
        if (panel != null) {
            panel.refresh();
        }
    }
}
