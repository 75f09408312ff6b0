/*
 * Refreshes the controller's met panel whenever the MeteorologicModel reports a job, whatever its
 * evapotranspiration kind. detach clears the controller, and onJob has no null check.
 */
package hms.gui.workspace;

import hms.model.met.MeteorologicModel;
import hms.model.met.evapotranspiration.EvapotranspirationKind;

class MetEventAdapter extends hms.model.met.MetAdapter {

    private MainFrameController controller;

    MetEventAdapter(MainFrameController controller,
            MeteorologicModel metModel) {
        super(metModel);
        this.controller = controller;
    }

    /**
     * Release references before setting out of scope.
     */
    @Override
    public void detach() {
        super.detach();
        this.controller = null;
    }

    @Override
    public void onJob(EvapotranspirationKind jobKind) {
        this.controller.refreshMetPanel();
    }

}
