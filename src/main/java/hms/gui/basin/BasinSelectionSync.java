package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.BasinSedimentListener;

/**
 * Ties an optimization parameter panel to the zone configuration of its parameter. A zone
 * configuration reports no changes of its own; their additions and removals come through the basin
 * model, which BasinSelectionListener hears. This listener holds no sediment settings.
 */
class BasinSelectionSync extends BasinSedimentListener {

    /** The panel; null once detached. */
    private OptimizationParamPanel panel;

    /** The zone configuration; null once detached. */
    private Basin zoneConfiguration;

    /**
     * @param panel             the panel
     * @param zoneConfiguration the zone configuration of the parameter
     */
    BasinSelectionSync(OptimizationParamPanel panel, Basin zoneConfiguration) {
        super(null);
        this.panel = panel;
        this.zoneConfiguration = zoneConfiguration;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
        zoneConfiguration = null;
    }
}
