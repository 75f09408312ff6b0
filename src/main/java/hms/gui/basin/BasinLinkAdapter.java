package hms.gui.basin;

import hms.model.basin.identifier.Basin;
import hms.model.basin.BasinAdapter2;
import hms.model.basin.BasinModel;

/**
 * Follows a trial's basin model for an optimization parameter panel: an added or removed zone
 * configuration fills the configuration and zone lists again.
 */
class BasinLinkAdapter extends BasinAdapter2 {

    /** The panel updated; null once detached. */
    private OptimizationParamPanel panel;

    /**
     * @param panel the panel updated
     * @param model the trial's basin model
     */
    BasinLinkAdapter(OptimizationParamPanel panel, BasinModel model) {
        super(model);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    private void refreshZones() {
        final OptimizationParamPanel target = panel;
        if (target != null) {
            javax.swing.SwingUtilities.invokeLater(() -> {
                if (!target.disposed) {
                    target.populateZoneConfigCombo();
                    target.populateZoneCombo();
                }
            });
        }
    }

    @Override
    public void onZoneConfigAdded(Basin zoneConfig) {
        refreshZones();
    }

    @Override
    public void onZoneConfigRemoved(Basin zoneConfig) {
        refreshZones();
    }
}
