package hms.model.forecast;

import hms.model.basin.identifier.ElementIdentifier;
import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;

/**
 * Follows the zone configurations of a forecast alternative's basin model: a configuration
 * removed from the model is no longer used by the alternative for any method category.
 */
class ZoneConfigurationListener extends BasinModelAdapter {

    private ForecastAlternative alternative;

    /**
     * @param model the basin model
     * @param alternative the alternative that uses its zone configurations
     */
    ZoneConfigurationListener(BasinModel model, ForecastAlternative alternative) {
        super(model);
        this.alternative = alternative;
    }

    @Override
    public void onZoneConfigRemoved(ElementIdentifier zoneConfig) {
        if (alternative == null) {
            return;
        }
        String name = zoneConfig.getName();
        if (DataPaths.getCollator().equals(name, alternative.getLossRateZoneName())) {
            alternative.setLossRateZoneName("");
        }
        if (DataPaths.getCollator().equals(name, alternative.getTransformZoneName())) {
            alternative.setTransformZoneName("");
        }
        if (DataPaths.getCollator().equals(name, alternative.getBaseflowZoneName())) {
            alternative.setBaseflowZoneName("");
        }
        if (DataPaths.getCollator().equals(name, alternative.getRoutingZoneName())) {
            alternative.setRoutingZoneName("");
        }
        if (DataPaths.getCollator().equals(name, alternative.getSnowZoneName())) {
            alternative.setSnowZoneName("");
        }
    }

    @Override
    public void detach() {
        super.detach();
        alternative = null;
    }
}
