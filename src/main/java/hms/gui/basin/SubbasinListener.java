package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.BasinElement;
import hms.model.basin.ElementAdapter;
import hms.model.met.evapotranspiration.EtSubbasin;

/**
 * Shows a subbasin's new albedo in the met panel. Only a subbasin that is a basin element reports
 * its changes; any other one is not listened to.
 */
class SubbasinListener {

    /** The panel updated; null once disposed. */
    private MetPanel panel;

    /** Listens to the subbasin's parameters; null when it is not a basin element. */
    private ElementAdapter adapter;

    /**
     * @param source   unused
     * @param panel    the panel updated
     * @param subbasin the subbasin listened to
     */
    SubbasinListener(MetPanel source, MetPanel panel, EtSubbasin subbasin) {
        this.panel = panel;
        if (subbasin instanceof BasinElement element) {
            adapter = new ElementAdapter(element) {
                @Override
                public void parameterChanged(ParameterValue value) {
                    if (SubbasinListener.this.panel != null) {
                        SubbasinListener.this.panel.updateAlbedoLater();
                    }
                }
            };
        }
    }

    /**
     * Stops listening and lets go of the panel.
     */
    void dispose() {
        if (adapter != null) {
            adapter.detach();
            adapter = null;
        }
        panel = null;
    }
}
