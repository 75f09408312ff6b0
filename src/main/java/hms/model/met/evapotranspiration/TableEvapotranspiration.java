package hms.model.met.evapotranspiration;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.model.met.Measure;
import hms.model.met.MetStation;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The monthly evapotranspiration of one subbasin: for each month of the year an evaporation depth
 * and a pan coefficient. A step's evapotranspiration is the month's depth times its coefficient,
 * spread evenly over the minutes of the month.
 */
public class TableEvapotranspiration extends BaseEtMethod {

    /** Pan coefficient of a month that no line sets. */
    static final double DEFAULT_COEFFICIENT = 0.7;

    /** Evaporation depth of each month, January first, in the units of the model. */
    private final double[] rates = new double[12];
    /** Pan coefficient of each month, January first. */
    private final double[] coefficients = new double[12];

    /**
     * @param order order of the component
     * @param parent the station
     */
    public TableEvapotranspiration(int order, MetStation parent) {
        super(order, parent);
        Arrays.fill(rates, Double.NaN);
        Arrays.fill(coefficients, DEFAULT_COEFFICIENT);
    }

    /**
     * @param source the component to copy
     * @param parent the station of the copy
     */
    public TableEvapotranspiration(TableEvapotranspiration source, MetStation parent) {
        super(source, parent);
        System.arraycopy(source.rates, 0, rates, 0, 12);
        System.arraycopy(source.coefficients, 0, coefficients, 0, 12);
    }

    @Override
    public EvapotranspirationKind getType() {
        return EvapotranspirationKind.MONTHLY_EVAP;
    }

    /**
     * The table holds its own data.
     */
    @Override
    public Set<Measure> getDependencies() {
        return Collections.emptySet();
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
     * @param value the month's evaporation depth
     */
    public void setRate(int month, double value) {
        rates[month - 1] = value;
        touch();
    }

    /**
     * @param month the month, 1 for January
     * @return the month's pan coefficient
     */
    public double getCoefficient(int month) {
        return coefficients[month - 1];
    }

    /**
     * @param month the month, 1 for January
     * @param value the month's pan coefficient
     */
    public void setCoefficient(int month, double value) {
        coefficients[month - 1] = value;
        touch();
    }

    /**
     * Takes every month's depth and coefficient from another table.
     *
     * @param other the table to copy from
     */
    void copyTable(TableEvapotranspiration other) {
        copyTable(other.rates, other.coefficients);
    }

    /**
     * Takes every month's depth and coefficient.
     */
    void copyTable(double[] monthRates, double[] monthCoefficients) {
        System.arraycopy(monthRates, 0, rates, 0, 12);
        System.arraycopy(monthCoefficients, 0, coefficients, 0, 12);
        touch();
    }

    /**
     * Evapotranspiration of a step: the depth and coefficient of the month the step starts in,
     * times the share of the month's minutes that the step covers.
     *
     * @param step the step
     * @return the depth for the step
     */
    public double valueFor(TimeStep step) {
        return stepDepth(rates, coefficients, step);
    }

    /**
     * The depth of a step for a monthly table.
     */
    static double stepDepth(double[] monthRates, double[] monthCoefficients, TimeStep step) {
        LocalDateTime start = step.getStart();
        int month = start.getMonthValue();
        int minutesInMonth = YearMonth.from(start).lengthOfMonth() * 1440;
        return monthRates[month - 1] * monthCoefficients[month - 1] * step.getInterval() / minutesInMonth;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int month = 1; month <= 12; month++) {
            Object[] args = {getName3(), monthName(month)};
            double rate = rates[month - 1];
            if (Double.isNaN(rate) || rate < 0.0) {
                postMessage(23060, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
            double coefficient = coefficients[month - 1];
            if (Double.isNaN(coefficient) || coefficient < 0.0) {
                postMessage(23061, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
        }
        return count;
    }

    /**
     * Fills the series of the whole run, from its first step up to its end.
     */
    @Override
    public void initialize(AbstractComputeRun run) {
        LocalDateTime end = run.getEndTime();
        // The buffer takes the run's window, holds the depths in the model's units and is
        // written out in millimetres.
        setPeriod(run.getStartTime(), end, run.getInterval());
        getDataBuffer().setUnitSystem(getMetStation().getModel().getUnitSystem());
        getDataBuffer().setOutputUnitSystem(2);
        for (TimeStep step = TimeStep.first(run); step.getTime().isBefore(end); step = step.next()) {
            getDataBuffer().setValue(step, valueFor(step));
        }
        getDataBuffer().flush();
    }

    @Override
    public int computeEt(TimeStep step) {
        setEtForUnit(step, valueFor(step));
        return 0;
    }

    @Override
    public void finalizeUnit(TimeStep step) {
        // The table keeps no state between steps.
    }

    @Override
    public void readCommands(List<ParameterLine> lines) {
        readTable(lines, rates, coefficients);
        touch();
    }

    /**
     * Reads the lines of a monthly table: "January" and the other month names give the depths,
     * "JanuaryCoefficient" and so on the pan coefficients. Reading stops at EndEt or End.
     */
    static void readTable(List<ParameterLine> lines, double[] monthRates, double[] monthCoefficients) {
        for (ParameterLine line : lines) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("EndEt") || line.key.equalsIgnoreCase("End")) {
                line.done = true;
                break;
            }
            for (int month = 1; month <= 12; month++) {
                String name = monthName(month);
                if (line.key.equalsIgnoreCase(name)) {
                    monthRates[month - 1] = Double.parseDouble(line.value);
                    line.done = true;
                } else if (line.key.equalsIgnoreCase(name + "Coefficient")) {
                    monthCoefficients[month - 1] = Double.parseDouble(line.value);
                    line.done = true;
                }
            }
        }
    }

    /**
     * Writes the lines that readTable reads.
     */
    static void writeTable(PrintWriter writer, double[] monthRates, double[] monthCoefficients) {
        for (int month = 1; month <= 12; month++) {
            writer.println("     " + monthName(month) + ": " + monthRates[month - 1]);
            writer.println("     " + monthName(month) + " Coefficient: " + monthCoefficients[month - 1]);
        }
    }

    /**
     * @return the English name of a month, as the file stores it
     */
    static String monthName(int month) {
        return Month.of(month).getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    @Override
    public synchronized int writeModifiedInfo2(PrintWriter writer) {
        writer.println();
        writer.println("     Begin Et: " + getType().toString());
        writeTable(writer, rates, coefficients);
        writer.println("     End Et:");
        return 0;
    }
}
