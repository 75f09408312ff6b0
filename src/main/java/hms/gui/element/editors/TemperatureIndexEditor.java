package hms.gui.element.editors;

import hms.model.basin.snow.TemperatureIndexBase;
import hms.model.basin.snow.SnowParameter;
import hms.model.basin.snow.TemperatureIndexSnow;

/**
 * The row of a subbasin with the temperature index snow in a global parameter table: its
 * temperatures, melt rates and limits, as text, held until the table is applied.
 */
public class TemperatureIndexEditor extends ParameterRow {

  /**
   * @param snow the subbasin's snow method
   */
  public TemperatureIndexEditor(TemperatureIndexSnow snow) {
    super(snow.getModelElement());
    TemperatureIndexBase s = snow;
    bind(SnowParameter.PX_TEMPERATURE.getDisplayName(false), s::getRainTemperature, s::setRainTemperature);
    bind(SnowParameter.BASE_TEMPERATURE.getDisplayName(false), s::getBaseTemperature, s::setBaseTemperature);
    bind(SnowParameter.WET_MELT_RATE.getDisplayName(false), s::getWetMeltRate, s::setWetMeltRate);
    bind(SnowParameter.DRY_MELT_PRECIP_LIMIT.getDisplayName(false), s::getDryLimit, s::setDryLimit);
    bind(SnowParameter.DRY_MELT_RATE.getDisplayName(false), s::getDryMeltRate, s::setDryMeltRate);
    bind(SnowParameter.CC_ATI_SNOW_LIMIT.getDisplayName(false), s::getSnowLimit, s::setSnowLimit);
    bind(SnowParameter.CC_ATI_DECAY_FACTOR.getDisplayName(false), s::getCcAti, s::setCcAti);
    bind(SnowParameter.LIQUID_WATER_CAPACITY.getDisplayName(false), s::getLiquidWater, s::setLiquidWater);
    bind(SnowParameter.GROUND_MELT_RATE.getDisplayName(false), s::getGroundMeltRate, s::setGroundMeltRate);
  }
}
