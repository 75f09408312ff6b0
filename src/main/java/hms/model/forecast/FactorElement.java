package hms.model.forecast;

import hec.heclib.util.HecDouble;

import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * A parameter adjustment set by an optimization rather than by hand: it is held read-only, and
 * may carry the bounds the optimization searched between.
 */
public class FactorElement extends ParameterAdjustment {

    private HecDouble minimum;
    private HecDouble maximum;

    /**
     * @param alternative the alternative the adjustment belongs to
     */
    public FactorElement(ForecastAlternative alternative) {
        super(alternative);
        minimum = new HecDouble();
        maximum = new HecDouble();
    }

    /**
     * Turns an adjustment into a read-only one with the same settings.
     *
     * @param other the adjustment to copy
     * @param alternative the alternative the copy belongs to
     */
    public FactorElement(ParameterAdjustment other, ForecastAlternative alternative) {
        super(other, alternative);
        if (other instanceof FactorElement bounded) {
            minimum = new HecDouble(bounded.minimum);
            maximum = new HecDouble(bounded.maximum);
        } else {
            minimum = new HecDouble();
            maximum = new HecDouble();
        }
    }

    /**
     * @return always true: an optimized adjustment is not edited by hand
     */
    @Override
    public boolean isReadOnly() {
        return true;
    }

    /**
     * Reads the bounds besides what every adjustment reads.
     *
     * @param lines the lines of the adjustment's block
     */
    @Override
    public void readProperties(List<ParameterLine> lines) {
        super.readProperties(lines);
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("MinimumValue")) {
                minimum = new HecDouble(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("MaximumValue")) {
                maximum = new HecDouble(line.value);
                line.done = true;
            }
        }
    }

    /**
     * Writes the bounds that are set after what every adjustment writes.
     *
     * @param out the forecast file
     */
    @Override
    public void writeProperties(PrintWriter out) {
        super.writeProperties(out);
        if (minimum.isDefined()) {
            out.println("     Minimum Value: " + minimum);
        }
        if (maximum.isDefined()) {
            out.println("     Maximum Value: " + maximum);
        }
    }
}
