package hms.model.basin.erosion;

import hms.ParameterValue;
import hms.model.basin.sediment.ReachSedimentListener;
import hms.model.basin.sediment.DepositionMethodValue;
import hms.model.basin.sediment.ErosionLimitValue;

/**
 * Listens to a reach's sediment settings under the names the reach sediment panel uses, and
 * receives the new limits themselves. Each of these callbacks does nothing, so a subclass
 * overrides the ones it uses.
 */
public class BasinSettingsAdapter extends ReachSedimentListener {

    /**
     * @param settings the settings to listen to
     */
    public BasinSettingsAdapter(ReachSedimentSettings settings) {
        super(settings);
    }

    @Override
    public void onActiveLayerChanged(ParameterValue value) {
        onActiveFactorChanged(value);
    }

    @Override
    public void onAverageTemperatureChanged(ParameterValue value) {
        onTempAvgChanged(value);
    }

    @Override
    public void onTemperatureMethodChanged(boolean usesGage) {
        onTempMethodChanged(usesGage);
    }

    @Override
    public void onTemperatureGageChanged(String gageName) {
        onTempGageChanged(gageName);
    }

    @Override
    public void onDepositionMethodChanged(DepositionMethodValue method) {
        onDepositionLimitChanged((DepositionLimit) method);
    }

    @Override
    public void onErosionLimitChanged(ErosionLimitValue limit) {
        onErosionLimitChanged((ErosionLimit) limit);
    }

    /** @param value the new active layer factor */
    public void onActiveFactorChanged(ParameterValue value) {
    }

    /** @param value the new average temperature */
    public void onTempAvgChanged(ParameterValue value) {
    }

    /** @param usesGage whether the temperature now comes from a gage */
    public void onTempMethodChanged(boolean usesGage) {
    }

    /** @param gage the new temperature gage */
    public void onTempGageChanged(String gage) {
    }

    /** @param limit the new deposition limit */
    public void onDepositionLimitChanged(DepositionLimit limit) {
    }

    /** @param limit the new erosion limit */
    public void onErosionLimitChanged(ErosionLimit limit) {
    }
}
