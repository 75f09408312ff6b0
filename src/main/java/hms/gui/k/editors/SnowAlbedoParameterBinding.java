package hms.gui.k.editors;

import hms.model.basin.snow.SnowElement;
import hms.model.basin.snow.SnowElementListener;

/**
 * Copies the snow and albedo parameters of a snow method into its row whenever the method
 * changes, replacing values not yet applied.
 */
class SnowAlbedoParameterBinding extends SnowElementListener {

  private final SnowAlbedoEditor row;
  private final SnowElement snow;

  /**
   * @param row the row of the snow method
   * @param snow the snow method followed
   */
  SnowAlbedoParameterBinding(SnowAlbedoEditor row, SnowElement snow) {
    super(snow);
    this.row = row;
    this.snow = snow;
  }

  @Override
  public void onParameterChanged() {
    row.setIndexPrecip(snow.getIndexPrecip().toString());
    row.setRainThresholdTemperature(snow.getRainThresholdTemperature().toString());
    row.setSnowThresholdTemperature(snow.getSnowThresholdTemperature().toString());
    row.setNewSnowAlbedo(snow.getNewSnowAlbedo().toString());
    row.setMinSnowAlbedo(snow.getMinSnowAlbedo().toString());
    row.setAlbedoRefreshDepth(snow.getAlbedoRefreshDepth().toString());
    row.setAlbedoDecayCoeffConstant(snow.getAlbedoDecayCoeffConstant().toString());
    row.setSnowThermalConductivity(snow.getSnowThermalConductivity().toString());
    row.setCapillaryRetentionFraction(snow.getCapillaryRetentionFraction().toString());
    row.setSnowHydraulicConductivity(snow.getSnowHydraulicConductivity().toString());
    row.setSoilDepth(snow.getSoilDepth().toString());
  }
}
