package hms.model.basin.transform;

import hms.model.TimeStep;
import hms.model.basin.Subbasin;

import java.util.Arrays;

/**
 * A transform by a unit hydrograph: the direct runoff of one millimetre of excess over the
 * subbasin, at the run's step, is built at the start of the compute, and the runoff of each step
 * is the sum of the excesses of the steps so far, each times the ordinate of its age. Ordinate j
 * is the runoff at the end of the j-th step after the excess began, so the excess of a step
 * already runs off at the end of that step.
 */
public abstract class UnitgraphTransform extends TransformElement {

    /** The ordinates of the unit hydrograph, in cubic metres per second per millimetre. */
    private double[] ordinates = new double[0];
    /** The runoff still to come from the excess so far, by step from the current one. */
    private double[] pending = new double[0];
    private int current;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public UnitgraphTransform(Subbasin subbasin) {
        super(subbasin);
    }

    /**
     * Builds the unit hydrograph of the method.
     *
     * @param hours the length of the run's step, in hours
     * @param areaKm2 the area of the subbasin, in square kilometres
     * @return the ordinates at the ends of the steps 1, 2, ..., in cubic metres per second per
     *         millimetre
     */
    protected abstract double[] buildUnitGraph(double hours, double areaKm2);

    /**
     * @return the type of the unit hydrograph, as reports show it
     */
    public String getUnitgraphType() {
        return getTransformMethod().toString();
    }

    @Override
    public void startCompute(int intervalMinutes) {
        ordinates = buildUnitGraph(intervalMinutes / 60.0, getAreaKm2());
        pending = new double[Math.max(1, ordinates.length)];
        current = 0;
    }

    /** @return a copy of the ordinates built for the compute */
    public double[] getUnitGraph() {
        return Arrays.copyOf(ordinates, ordinates.length);
    }

    @Override
    protected double transform(TimeStep step, double excess) {
        return convolve(excess, ordinates);
    }

    /**
     * Adds the runoff of a step's excess by the given unit hydrograph to the runoff to come, and
     * takes the runoff of the step.
     *
     * @param excess the excess of the step, in millimetres
     * @param unitGraph the ordinates the excess runs off by
     * @return the direct runoff at the end of the step, in cubic metres per second
     */
    protected double convolve(double excess, double[] unitGraph) {
        if (unitGraph.length > pending.length) {
            // A longer unit hydrograph than the buffer holds: the runoff to come is laid out anew
            // from the current step on.
            double[] longer = new double[unitGraph.length];
            for (int j = 0; j < pending.length; j++) {
                longer[j] = pending[(current + j) % pending.length];
            }
            pending = longer;
            current = 0;
        }
        int n = pending.length;
        for (int j = 0; j < unitGraph.length; j++) {
            pending[(current + j) % n] += excess * unitGraph[j];
        }
        double q = pending[current];
        pending[current] = 0.0;
        current = (current + 1) % n;
        return q;
    }

    /**
     * Scales ordinates so they hold exactly the volume of one millimetre over the area.
     *
     * @param ordinates the ordinates, changed in place
     * @param hours the length of the step, in hours
     * @param areaKm2 the area, in square kilometres
     * @return the ordinates
     */
    protected static double[] normalize(double[] ordinates, double hours, double areaKm2) {
        double sum = 0.0;
        for (double u : ordinates) {
            sum += u;
        }
        // One millimetre over the area in cubic metres, spread over the steps as a flow.
        double target = areaKm2 * 1000.0 / (hours * 3600.0);
        if (sum > 0.0) {
            for (int j = 0; j < ordinates.length; j++) {
                ordinates[j] *= target / sum;
            }
        }
        return ordinates;
    }
}
