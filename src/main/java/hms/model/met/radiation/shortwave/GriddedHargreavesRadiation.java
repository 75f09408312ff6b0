/*
 * Per-subbasin Hargreaves radiation record used by the gridded method. GriddedHargreavesMethod
 * sets its coefficient and meridian, and on each step interpolateBasins calls
 * applyTemperatureGrids to write each cell's min and max temperature into that cell's series. Bad
 * temperatures are replaced and counted, one message is posted for each kind of problem, and a
 * ModelException then stops the step. applyProject computes the shortwave series with a
 * HargreavesCalculator over the compute run. The record lists no required measures and reports no
 * validation errors.
 */
package hms.model.met.radiation.shortwave;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.ModelException;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.basin.SubbasinCell;
import hms.model.met.MetRecord;
import hms.model.met.Measure;
import hms.model.met.TemperatureSeries;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.met.temperature.MetDataSource;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GriddedHargreavesRadiation extends HargreavesRadiation {
    /**
     * These fields are set from the method by createElement or updateAll and carried over by the
     * copy constructor. They replace the parent's fields through the overridden setters.
     */
    private double coefficient;
    private double timeZoneMeridian;

    public GriddedHargreavesRadiation(MetRecord element, int unitSystem) {
        super(element, unitSystem);
    }

    public GriddedHargreavesRadiation(GriddedHargreavesRadiation gridded, MetRecord element) {
        super(gridded, element);
        this.coefficient = gridded.coefficient;
        this.timeZoneMeridian = gridded.timeZoneMeridian;
    }

    @Override
    public ShortwaveMethodType getMethodType() {
        return ShortwaveMethodType.GRIDDED_HARGREAVES;
    }

    /**
     * Returns 0, so the latitude and longitude checks in HargreavesRadiation are not run for
     * gridded records.
     */
    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    protected void setCoefficient(double coefficient) {
        this.coefficient = coefficient;
    }

    @Override
    protected void setTimeZoneMeridian(double timeZoneMeridian) {
        this.timeZoneMeridian = timeZoneMeridian;
    }

    void applyTemperatureGrids(TimeStep step, AirTemperatureMethod temperatures) {
        int error = 0;
        int minError = 0;
        int maxError = 0;
        int swapped = 0;
        // Each cell's values are stored even when they are bad, so the series already hold the
        // replaced values before any exception is thrown.
        for (SubbasinCell basin : this.getSubbasins()) {
            SpatialElement element = basin.getElement();
            double minValue = temperatures.getMinTemperature(element, step);
            double maxValue = temperatures.getMaxTemperature(element, step);
            TemperatureSeries data = basin.getTemperatureSeries();
            // A min that equals that constant, is infinite, or is NaN is counted and replaced by
            // 0.0. The min is stored before the max is checked.
            if (minValue == -3.4028234663852886E38 || Double.isInfinite(minValue) || Double.isNaN(minValue)) {
                ++minError;
                minValue = 0.0;
            }
            data.setMinTemp(minValue);
            if (maxValue == -3.4028234663852886E38 || Double.isInfinite(maxValue) || Double.isNaN(maxValue)) {
                ++maxError;
                maxValue = 0.0;
            }
            // The max is raised to the min when it is lower, after any replacement. For example, a
            // min of 5.0 with a NaN max gives a max of 0.0 and then 5.0, counted in both maxError
            // and swapped.
            if (maxValue < minValue) {
                ++swapped;
                maxValue = minValue;
            }
            data.setMaxTemp(maxValue);
        }
        // Each kind of problem posts its own message with its count, the number of subbasins, the
        // name and the step label. All messages are posted before the single ModelException is
        // thrown.
        if (minError > 0) {
            this.postMessage(23350, new Object[]{Integer.toString(minError), Integer.toString(this.getSubbasins().size()), this.getName3(), step.getLabel()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            error = -1;
        }
        if (maxError > 0) {
            this.postMessage(23351, new Object[]{Integer.toString(maxError), Integer.toString(this.getSubbasins().size()), this.getName3(), step.getLabel()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            error = -1;
        }
        if (swapped > 0) {
            this.postMessage(23352, new Object[]{Integer.toString(swapped), Integer.toString(this.getSubbasins().size()), this.getName3(), step.getLabel()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            error = -1;
        }
        if (error < 0) {
            throw new ModelException();
        }
    }

    @Override
    public Set<Measure> getRequiredTypes() {
        return Collections.emptySet();
    }

    @Override
    public void applyProject(AbstractComputeRun project) {
        // Same loop as HargreavesRadiation.applyProject, but it uses this class's own coefficient
        // and meridian fields. Temperatures come from the parent's data source.
        HargreavesCalculator calculator = HargreavesCalculator.builder().setFirstValue(this.getFirstBasinValue()).setSecondValue(this.getSecondBasinValue()).setTimeZoneMeridian(this.timeZoneMeridian).setCoefficient(this.coefficient).build();
        MetDataSource source = this.getParent().getDataSource();
        LocalDateTime end = project.getEndTime();
        for (TimeStep i = TimeStep.first(project); i.getTime().isBefore(end); i = i.next()) {
            double result = calculator.computeAt(i, source.getMaxTemperature(i), source.getMinTemperature(i));
            this.getShortWaveSeries().setValueAt(i, result);
        }
        this.getShortWaveSeries().finish();
    }

    /**
     * Empty override, so no description lines are consumed.
     */
    @Override
    public void readProperties(List<ParameterLine> descLines) {
    }

    /**
     * Writes nothing and returns 0.
     */
    @Override
    public int writeModifiedInfo2(PrintWriter out) {
        return 0;
    }

    /**
     * Returns the empty set from getRequiredTypes.
     */
    @Override
    public Collection getStations() {
        return this.getRequiredTypes();
    }
}
