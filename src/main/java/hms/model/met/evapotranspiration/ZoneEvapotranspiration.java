package hms.model.met.evapotranspiration;

import hms.model.TimeStep;
import hms.model.met.Measure;
import hms.model.met.MetStation;
import hms.model.met.interp.InterpolationTarget;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The evapotranspiration of one subbasin for the interpolated method: the values that the
 * interpolation of the gages writes for the subbasin, one for each step of the run.
 */
public class ZoneEvapotranspiration extends BaseEtMethod implements InterpolationTarget {

    /** Interpolated depth of each step; index 0 is the run's start time, index k its k-th step. */
    private float[] values = new float[0];

    /**
     * @param order order of the component
     * @param parent the station
     */
    public ZoneEvapotranspiration(int order, MetStation parent) {
        super(order, parent);
    }

    /**
     * @param source the component to copy
     * @param parent the station of the copy
     */
    public ZoneEvapotranspiration(ZoneEvapotranspiration source, MetStation parent) {
        super(source, parent);
    }

    @Override
    public EvapotranspirationKind getType() {
        return EvapotranspirationKind.INTERPOLATED_ET;
    }

    /**
     * The values come from gages, not from the model's other methods.
     */
    @Override
    public Set<Measure> getDependencies() {
        return Collections.emptySet();
    }

    /**
     * Makes room for the values of a run.
     *
     * @param count the number of values the interpolation writes
     */
    public synchronized void setExpectedCount(int count) {
        values = new float[count];
        Arrays.fill(values, Float.NaN);
    }

    /**
     * @param row the index of the value, 0 for the run's start time
     * @param value the interpolated depth
     */
    public synchronized void setValue(int row, float value) {
        if (row >= 0 && row < values.length) {
            values[row] = value;
        }
    }

    /**
     * @param step the step
     * @return the interpolated depth of the step, NaN when none was written
     */
    public synchronized double valueFor(TimeStep step) {
        int row = step.getIndex();
        return row >= 0 && row < values.length ? values[row] : Double.NaN;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void initialize(AbstractComputeRun run) {
        // The interpolation writes the values.
    }

    @Override
    public int computeEt(TimeStep step) {
        setEtForUnit(step, valueFor(step));
        return 0;
    }

    @Override
    public void finalizeUnit(TimeStep step) {
        // No state is carried between steps.
    }

    @Override
    public void readCommands(List<ParameterLine> input) {
        for (ParameterLine line : input) {
            if (!line.done && line.key.equalsIgnoreCase("EndEt")) {
                line.done = true;
                break;
            }
        }
    }

    @Override
    public synchronized int writeModifiedInfo2(PrintWriter writer) {
        writer.println();
        writer.println("     Begin Et: " + getType().toString());
        writer.println("     End Et:");
        return 0;
    }
}
