package hms.model.basin.sediment;

import hms.ParameterValue;
import hms.model.basin.erosion.ReachSedimentSettings;

/**
 * Listens to a reach's sediment settings. It registers on construction; each callback does
 * nothing, so a subclass overrides the ones it uses.
 */
public class ReachSedimentListener {

    private ReachSedimentSettings settings;

    /**
     * @param settings the settings to listen to
     */
    public ReachSedimentListener(ReachSedimentSettings settings) {
        this.settings = settings;
        settings.addListener(this);
    }

    /** Stops listening; a second call does nothing. */
    public void detach() {
        if (settings != null) {
            settings.removeListener(this);
            settings = null;
        }
    }

    /** @param value the new bed depth */
    public void onBedDepthChanged(ParameterValue value) {
    }

    /** @param value the new bed width */
    public void onBedWidthChanged(ParameterValue value) {
    }

    /** @param value the new active layer factor */
    public void onActiveLayerChanged(ParameterValue value) {
    }

    /** @param value the new average temperature */
    public void onAverageTemperatureChanged(ParameterValue value) {
    }

    /** @param usesGage whether the temperature now comes from a gage */
    public void onTemperatureMethodChanged(boolean usesGage) {
    }

    /** @param gageName the new temperature gage */
    public void onTemperatureGageChanged(String gageName) {
    }

    /** @param method the new deposition limit */
    public void onDepositionMethodChanged(DepositionMethodValue method) {
    }

    /** @param limit the new erosion limit */
    public void onErosionLimitChanged(ErosionLimitValue limit) {
    }
}
