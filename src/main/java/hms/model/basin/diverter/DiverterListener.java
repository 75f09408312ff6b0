/*
 * Receives change callbacks from a flow diversion method: construction registers it with the
 * method, detach unregisters it once, and the three callbacks do nothing unless a subclass
 * overrides them.
 */
package hms.model.basin.diverter;

import hms.ParameterValue;

public class DiverterListener {
    private FlowDiversionMethod diverter;

    public DiverterListener(final FlowDiversionMethod diverter) {
        this.diverter = diverter;
        this.diverter.addListener(this);
    }

    public void detach() {
        if (this.diverter != null) {
            this.diverter.removeListener(this);
            this.diverter = null;
        }
    }

    public void onUpdate() {
    }

    public void onVolumeChange(ParameterValue newVolume) {
    }

    public void onDemandChange(ParameterValue newDemand) {
    }
}
