package hms.gui.k.editors;

import hms.model.basin.snow.SnowElement;
import hms.model.basin.snow.SnowElementListener;

import java.util.List;

/**
 * Copies the snow and albedo parameters of a snow method into its row whenever they change in
 * the method, keeping the row's other values not yet applied.
 */
class SnowAlbedoParameterBinding extends SnowElementListener {

  private final ChangedValueCopier copier;

  /**
   * @param row the row of the snow method
   * @param snow the snow method followed
   */
  SnowAlbedoParameterBinding(SnowAlbedoEditor row, SnowElement snow) {
    super(snow);
    copier = new ChangedValueCopier(List.of(snow::getIndexPrecip, snow::getRainThresholdTemperature,
        snow::getSnowThresholdTemperature, snow::getNewSnowAlbedo, snow::getMinSnowAlbedo,
        snow::getAlbedoRefreshDepth, snow::getAlbedoDecayCoeffConstant, snow::getSnowThermalConductivity,
        snow::getCapillaryRetentionFraction, snow::getSnowHydraulicConductivity, snow::getSoilDepth),
        List.of(row::setIndexPrecip, row::setRainThresholdTemperature, row::setSnowThresholdTemperature,
            row::setNewSnowAlbedo, row::setMinSnowAlbedo, row::setAlbedoRefreshDepth,
            row::setAlbedoDecayCoeffConstant, row::setSnowThermalConductivity,
            row::setCapillaryRetentionFraction, row::setSnowHydraulicConductivity, row::setSoilDepth));
  }

  @Override
  public void onParameterChanged() {
    copier.copy();
  }
}
