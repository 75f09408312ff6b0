package hms.model.met.temperature;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Temperature changes by a fixed rate with elevation: the rate is in degrees per thousand units
 * of elevation, positive where temperature rises with elevation and negative where it falls.
 */
public class FixedLapseRateMethod extends LapseRateMethodBase {

    /** The rate, in degrees per 1000 metres or feet. */
    private final ParameterValue fixedValue;

    /**
     * @param owner the temperature component, or null
     */
    public FixedLapseRateMethod(MetDataSource owner) {
        super(owner);
        fixedValue = new ParameterValue(-50.0, 50.0, 2, UnitDimension.OTHER_DIMENSION, "DEG C/1000 M", "DEG F/1000 FT");
    }

    @Override
    public LapseRateType getType() {
        return LapseRateType.FIXED;
    }

    /**
     * @return the rate
     */
    public ParameterValue getFixedValue() {
        return fixedValue;
    }

    /**
     * @param value the rate
     */
    public void setFixedValue(HecDouble value) {
        fixedValue.setValue(value);
        fireChanged();
    }

    @Override
    public double adjust(double temperature, double rise) {
        return temperature + fixedValue.doubleValue() * rise / 1000.0;
    }

    @Override
    LapseRateMethodBase copyFor(MetDataSource newOwner) {
        FixedLapseRateMethod copy = new FixedLapseRateMethod(newOwner);
        copy.fixedValue.setValue(fixedValue.toHecDouble());
        return copy;
    }

    /**
     * An undefined rate is an error.
     */
    @Override
    public int getOrder() {
        return fixedValue.isDefined() ? 0 : 1;
    }

    /**
     * Reads the LapseRate line.
     */
    @Override
    public void apply(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (!line.done && line.key.equalsIgnoreCase("LapseRate")) {
                fixedValue.parse(line.value, 2);
                line.done = true;
                break;
            }
        }
    }

    @Override
    public void write(PrintWriter writer) {
        super.write(writer);
        if (fixedValue.isDefined()) {
            writer.println("     Lapse Rate: " + fixedValue.toString());
        }
    }
}
