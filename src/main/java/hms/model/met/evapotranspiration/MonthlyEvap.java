package hms.model.met.evapotranspiration;

import hms.model.met.MetComponent;
import hms.util.ParameterLine;

import java.util.Arrays;
import java.util.List;

/**
 * The monthly table of a named evapotranspiration zone. Meteorologic models of older versions
 * kept one table per zone, and each subbasin named its zone; {@link MonthlyEvapMethod#reset()}
 * carries a zone's table to the subbasins of the zone.
 */
public class MonthlyEvap extends MetComponent {

    /** Evaporation depth of each month, January first. */
    private final double[] rates = new double[12];
    /** Pan coefficient of each month, January first. */
    private final double[] coefficients = new double[12];
    /** False while lines are read into the table. */
    private boolean enabled = true;

    /**
     * @param name the zone's name
     */
    public MonthlyEvap(String name) {
        super(name, 0);
        Arrays.fill(rates, Double.NaN);
        Arrays.fill(coefficients, TableEvapotranspiration.DEFAULT_COEFFICIENT);
    }

    /**
     * @param enabled false while the table is being read, true after
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return false while the table is being read
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Reads the zone's block of a meteorologic model file.
     *
     * @param lines the lines of the block
     */
    public void loadParameters(List<ParameterLine> lines) {
        TableEvapotranspiration.readTable(lines, rates, coefficients);
    }

    /**
     * Gives the zone's table to a subbasin's table.
     *
     * @param table the subbasin's table
     */
    void applyTo(TableEvapotranspiration table) {
        table.copyTable(rates, coefficients);
    }

    /**
     * @param month the month, 1 for January
     * @return the month's evaporation depth
     */
    public double getRate(int month) {
        return rates[month - 1];
    }

    /**
     * @param month the month, 1 for January
     * @return the month's pan coefficient
     */
    public double getCoefficient(int month) {
        return coefficients[month - 1];
    }
}
