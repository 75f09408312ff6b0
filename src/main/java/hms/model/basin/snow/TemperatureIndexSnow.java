package hms.model.basin.snow;

import hms.ParameterValue;
import hms.model.basin.Subbasin;

import java.io.PrintWriter;

/**
 * The temperature index snow. Precipitation at or below the rain temperature falls as snow and
 * adds to the pack, with the cold it carries. Above the base temperature the pack melts by a
 * degree-day rate, the wet rate when rain falls faster than the dry limit and the dry rate
 * otherwise, plus the ground melt. Melt first warms the pack out of its cold content; the pack
 * then holds liquid water up to its capacity, a percent of its ice, and releases the rest. Depths
 * are in mm, temperatures in degrees C, rates per day.
 */
public class TemperatureIndexSnow extends TemperatureIndexBase {

    /** The heat to warm snow by one degree C as a depth of melt: 2.1 kJ/kg/K over 334 kJ/kg. */
    static final double COLD_PER_DEGREE = 2.1 / 334.0;

    private final ParameterValue initialSwe = new ParameterValue();
    private final ParameterValue initialLiquid = new ParameterValue();
    private final ParameterValue initialColdContent = new ParameterValue();
    private double swe;
    private double liquid;
    private double coldContent;

    /**
     * @param subbasin the subbasin the snowpack belongs to
     */
    public TemperatureIndexSnow(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public SnowMethod getSnowMethod() {
        return SnowMethod.TEMPERATURE_INDEX;
    }

    /** @return the snow water equivalent at the start of a run */
    public ParameterValue getInitialSwe() { return initialSwe; }

    /** @return the liquid water at the start of a run */
    public ParameterValue getInitialLiquid() { return initialLiquid; }

    /** @return the cold content at the start of a run */
    public ParameterValue getInitialColdContent() { return initialColdContent; }

    @Override
    public void start() {
        swe = initialSwe.isDefined() ? initialSwe.value() : 0.0;
        liquid = initialLiquid.isDefined() ? initialLiquid.value() : 0.0;
        coldContent = initialColdContent.isDefined() ? initialColdContent.value() : 0.0;
    }

    @Override
    public double computeStep(double airTemperature, double precipitation, int minutes) {
        double days = minutes / 1440.0;
        double base = valueOr(SnowParameter.BASE_TEMPERATURE, 0.0);
        boolean snowing = airTemperature <= valueOr(SnowParameter.PX_TEMPERATURE, 0.0);
        double snow = snowing ? precipitation : 0.0;
        double rain = precipitation - snow;
        if (swe <= 0.0 && snow <= 0.0) {
            return rain;
        }
        swe += snow;
        coldContent += snow * Math.max(-airTemperature, 0.0) * COLD_PER_DEGREE;
        if (airTemperature < base) {
            coldContent += valueOr(SnowParameter.CC_ATI_DECAY_FACTOR, 0.0) * (base - airTemperature) * days;
        }

        boolean wet = rain / days > valueOr(SnowParameter.DRY_MELT_PRECIP_LIMIT, 0.0);
        double rate = wet ? valueOr(SnowParameter.WET_MELT_RATE, 0.0) : valueOr(SnowParameter.DRY_MELT_RATE, 0.0);
        double melt = rate * Math.max(airTemperature - base, 0.0) * days
            + valueOr(SnowParameter.GROUND_MELT_RATE, 0.0) * days;
        // Melt first pays off the cold content; rain then freezes into the pack while it is still
        // cold. Only what is left becomes liquid.
        double warming = Math.min(coldContent, melt);
        coldContent -= warming;
        melt -= warming;
        double frozen = Math.min(coldContent, rain);
        coldContent -= frozen;
        swe += rain;
        rain -= frozen;
        melt = Math.min(melt, swe - liquid - rain);
        liquid += melt + rain;

        double capacity = valueOr(SnowParameter.LIQUID_WATER_CAPACITY, 0.0) / 100.0 * (swe - liquid);
        double outflow = Math.max(liquid - capacity, 0.0);
        liquid -= outflow;
        swe -= outflow;
        if (swe <= 1.0e-9) {
            outflow += Math.max(swe, 0.0);
            swe = 0.0;
            liquid = 0.0;
            coldContent = 0.0;
        }
        return outflow;
    }

    @Override
    public double getSnowWaterEquivalent() { return swe; }

    /** @return the liquid water held in the pack at the end of the last step, mm */
    public double getLiquidContent() { return liquid; }

    /** @return the cold content of the pack at the end of the last step, mm */
    public double getColdContent() { return coldContent; }

    @Override
    public void copyFrom(SnowElement source) {
        super.copyFrom(source);
        if (source instanceof TemperatureIndexSnow pack) {
            initialSwe.copyFrom(pack.initialSwe);
            initialLiquid.copyFrom(pack.initialLiquid);
            initialColdContent.copyFrom(pack.initialColdContent);
        }
    }

    @Override
    public void writeParameters(PrintWriter writer) {
        super.writeParameters(writer);
        write(writer, SnowStateVariable.SWE.getInternalName(), initialSwe);
        write(writer, SnowStateVariable.LIQUID_WATER_CONTENT.getInternalName(), initialLiquid);
        write(writer, SnowStateVariable.INITIAL_COLD_CONTENT.getInternalName(), initialColdContent);
    }

    @Override
    protected boolean applyRecord(String key, String text) {
        SnowStateVariable state = SnowStateVariable.fromNoBlanksName(key);
        if (state == SnowStateVariable.SWE) {
            initialSwe.setFromString(text, 2);
            return true;
        } else if (state == SnowStateVariable.LIQUID_WATER_CONTENT) {
            initialLiquid.setFromString(text, 2);
            return true;
        } else if (state == SnowStateVariable.INITIAL_COLD_CONTENT) {
            initialColdContent.setFromString(text, 2);
            return true;
        }
        return super.applyRecord(key, text);
    }
}
