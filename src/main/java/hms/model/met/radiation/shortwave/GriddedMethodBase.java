package hms.model.met.radiation.shortwave;

import hms.model.TimeStep;
import hms.model.met.Measure;
import hms.model.met.MetComponent;
import hms.model.met.MetRecord;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Base of the shortwave components that compute with the Bristow-Campbell equation from the
 * record's temperatures: each month has its coefficient B, and the day's largest value is kept
 * in the daily maximum series.
 */
public abstract class GriddedMethodBase extends ShortwaveRadiationBase {

    /** Coefficient B of a month that no line sets (Bristow and Campbell, 1984). */
    static final double DEFAULT_COEFFICIENT = 0.004;

    /** Coefficient B of each month, January first. */
    private final double[] coefficients = new double[12];
    /** The step being computed, for the daily maximum. */
    private TimeStep currentStep;
    /** Largest value of the present day. */
    private double dailyMax = Double.NEGATIVE_INFINITY;
    /** The present day. */
    private LocalDate currentDay;

    /**
     * @param record the record
     * @param interval order of the component
     */
    protected GriddedMethodBase(MetRecord record, int interval) {
        super(record, interval);
        Arrays.fill(coefficients, DEFAULT_COEFFICIENT);
    }

    /**
     * @param source the component to copy
     * @param record the record of the copy
     */
    protected GriddedMethodBase(GriddedMethodBase source, MetRecord record) {
        super((MetComponent) source, record);
        System.arraycopy(source.coefficients, 0, coefficients, 0, 12);
    }

    /** @return the measures the component computes from */
    public abstract Set<Measure> getGriddedStations();

    /**
     * @param month the month, 1 for January
     * @return the coefficient B of the month
     */
    public double getCoefficient(int month) {
        return coefficients[month - 1];
    }

    /**
     * @param month the month, 1 for January
     * @param value the coefficient B of the month
     */
    public void setCoefficient(int month, double value) {
        coefficients[month - 1] = value;
        touch();
    }

    /**
     * @return the Bristow-Campbell equation at the record's location
     */
    BristowCampbellCalculator createSampler() {
        return new BristowCampbellCalculator(getFirstBasinValue(), getSecondBasinValue(), getMeridian());
    }

    @Override
    public void beforeTimeStep(TimeStep step) {
        currentStep = step;
        if (!step.getDate().equals(currentDay)) {
            currentDay = step.getDate();
            dailyMax = Double.NEGATIVE_INFINITY;
        }
    }

    /**
     * Takes the value of the present step into the day's maximum.
     *
     * @param value the value of the step
     */
    void accumulate(double value) {
        if (currentStep == null || Double.isNaN(value)) {
            return;
        }
        dailyMax = Math.max(dailyMax, value);
        getDailyMaxSeries().setDailyValueFor(currentStep, dailyMax);
    }

    /**
     * Reads the monthly coefficients: "JanuaryCoefficient" and so on.
     */
    @Override
    public void readProperties(List<ParameterLine> properties) {
        for (ParameterLine line : properties) {
            if (line.done) {
                continue;
            }
            for (int month = 1; month <= 12; month++) {
                String name = java.time.Month.of(month).getDisplayName(java.time.format.TextStyle.FULL,
                        java.util.Locale.ENGLISH) + "Coefficient";
                if (line.key.equalsIgnoreCase(name)) {
                    coefficients[month - 1] = Double.parseDouble(line.value);
                    line.done = true;
                }
            }
        }
    }

    @Override
    public int writeModifiedInfo2(PrintWriter out) {
        super.writeModifiedInfo2(out);
        for (int month = 1; month <= 12; month++) {
            out.println("     " + java.time.Month.of(month).getDisplayName(java.time.format.TextStyle.FULL,
                    java.util.Locale.ENGLISH) + " Coefficient: " + coefficients[month - 1]);
        }
        out.println("     End Shortwave Radiation: ");
        return 0;
    }
}
