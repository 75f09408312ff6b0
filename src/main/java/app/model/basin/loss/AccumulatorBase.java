package app.model.basin.loss;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;

/**
 * Sums the rates the grid cells of a loss method report in a step, weighted by each cell's share
 * of the subbasin, and writes the weighted means to the method's series when the step ends.
 * Instant rates are those at the end of a step, period rates those over it; the methods of the
 * package name the two by several names, and each name is a hook a subclass extends.
 */
public class AccumulatorBase {

    /** The loss method whose cells are summed. */
    protected final LossRateMethod owner;

    /** The number of rates summed in the step. */
    protected int sampleCount;

    /** The sum of the weights of the rates summed in the step. */
    protected double totalWeight;

    /** The weighted sum of the rates' values in the step. */
    protected double weightedValue;

    /**
     * @param owner the loss method whose cells are summed
     */
    public AccumulatorBase(LossRateMethod owner) {
        this.owner = owner;
    }

    /**
     * Adds the instant rate of a cell.
     *
     * @param rate the cell's rate
     */
    public void add(BasinRate rate) {
        accumulate(rate);
        addInstantRate(rate);
    }

    /**
     * Adds the period rate of a cell.
     *
     * @param rate the cell's rate
     */
    public void addPeriod(BasinRate rate) {
        accumulateExtended(rate);
        addPeriodRate(rate);
    }

    /**
     * Writes the means of the instant rates and starts the next step.
     *
     * @param step the step
     */
    public void write(TimeStep step) {
        report(step);
        writeInstant(step);
        writeAccumulated(step);
        reset();
    }

    /**
     * Writes the means of the period rates and starts the next step.
     *
     * @param step the step
     */
    public void writePeriodMeans(TimeStep step) {
        reportExtended(step);
        writePeriod(step);
        writeExtended(step);
        reset();
    }

    /**
     * Counts a rate and adds its weighted value.
     *
     * @param rate the cell's rate
     */
    protected void accumulate(BasinRate rate) {
        sampleCount++;
        totalWeight += rate.getWeight();
        weightedValue += rate.getValue() * rate.getWeight();
    }

    /** @param rate the cell's instant rate, for a subclass's own sums */
    protected void addInstantRate(BasinRate rate) {
    }

    /**
     * Counts a period rate and adds its weighted value.
     *
     * @param rate the cell's rate
     */
    protected void accumulateExtended(BasinRate rate) {
        // Counted here rather than through accumulate, whose overrides add the instant sums.
        sampleCount++;
        totalWeight += rate.getWeight();
        weightedValue += rate.getValue() * rate.getWeight();
    }

    /** @param rate the cell's period rate, for a subclass's own sums */
    protected void addPeriodRate(BasinRate rate) {
    }

    /**
     * Writes the weighted mean value of the step as the method's excess.
     *
     * @param step the step
     */
    protected void report(TimeStep step) {
        writeMean(step);
    }

    /**
     * Writes the weighted mean value of the step as the method's excess.
     *
     * @param step the step
     */
    private void writeMean(TimeStep step) {
        if (totalWeight > 0.0) {
            owner.getOutputSeries().setEndValue(step, weightedValue / totalWeight);
        }
    }

    /** @param step the step, for a subclass's own instant means */
    protected void writeInstant(TimeStep step) {
    }

    /** @param step the step, for a subclass's own accumulated means */
    protected void writeAccumulated(TimeStep step) {
    }

    /** @param step the step, for a subclass's own period means */
    protected void reportExtended(TimeStep step) {
        writeMean(step);
    }

    /** @param step the step, for a subclass's own period means */
    protected void writePeriod(TimeStep step) {
    }

    /** @param step the step, for a subclass's own period means */
    protected void writeExtended(TimeStep step) {
    }

    /** Clears the sums for the next step. */
    protected void reset() {
        sampleCount = 0;
        totalWeight = 0.0;
        weightedValue = 0.0;
    }

    /**
     * Writes a lumped method's depth of a step, such as the infiltration, to its loss series.
     *
     * @param step the step
     * @param depth the depth, in millimetres
     */
    public void accumulateExtended(TimeStep step, double depth) {
        owner.getVolumeSeries().setEndValue(step, depth);
    }
}
