package hms.model.met.evapotranspiration;

import hms.model.met.MetStation;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The evapotranspiration of one subbasin for the Priestley-Taylor method, which holds the
 * subbasin's Priestley-Taylor coefficient, the constant that scales the equilibrium
 * evaporation.
 */
public class ConstantEvapotranspiration extends ElementEvapotranspiration {

    /** Coefficient of a wet surface (Priestley and Taylor, 1972). */
    static final double DEFAULT_COEFFICIENT = 1.26;

    /** The coefficient; NaN until set. */
    private double coefficient = Double.NaN;

    /**
     * @param order order of the component
     * @param parent the station
     * @param method the method that computes the depths
     */
    public ConstantEvapotranspiration(int order, MetStation parent, EvapotranspirationMethod method) {
        super(order, parent, method);
    }

    /**
     * @param source the component to copy
     * @param parent the station of the copy
     * @param method the method of the copy
     */
    public ConstantEvapotranspiration(ConstantEvapotranspiration source, MetStation parent, EvapotranspirationMethod method) {
        super(source, parent, method);
        this.coefficient = source.coefficient;
    }

    /**
     * @return the coefficient, NaN when not set
     */
    public double getCoefficient() {
        return coefficient;
    }

    /**
     * @param value the coefficient
     */
    public void setCoefficient(double value) {
        this.coefficient = value;
        touch();
    }

    @Override
    public int getItemCount() {
        if (Double.isNaN(coefficient) || coefficient <= 0.0) {
            postMessage(24200, new Object[] {getName3()}, hms.ErrorLevel.ERROR, hms.ErrorDestination.DISPLAYLIST);
            return 1;
        }
        return 0;
    }

    @Override
    public void readCommands(List<ParameterLine> input) {
        for (ParameterLine line : input) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("PriestleyTaylorCoefficient")) {
                coefficient = Double.parseDouble(line.value);
                line.done = true;
            } else if (line.key.equalsIgnoreCase("EndEt")) {
                line.done = true;
                break;
            }
        }
    }

    @Override
    public synchronized int writeModifiedInfo2(PrintWriter writer) {
        writer.println();
        writer.println("     Begin Et: " + getType().toString());
        if (!Double.isNaN(coefficient)) {
            writer.println("     Priestley Taylor Coefficient: " + coefficient);
        }
        writer.println("     End Et:");
        return 0;
    }
}
