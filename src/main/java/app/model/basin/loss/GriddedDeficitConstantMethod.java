package app.model.basin.loss;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.geo.map.MapIndex;
import hms.model.ModelOption;
import hms.model.TimeStep;
import hms.model.basin.BasinRate;
import hms.model.basin.SourceType;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.LossParameter;
import hms.model.basin.source.SourceRegistry;
import hms.model.data.ManagedTimeSeries;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

/**
 * The gridded deficit and constant loss method: the initial deficit, maximum deficit, constant rate and
 * percent impervious of each grid cell of the subbasin, given by grids. Each cell computes as the
 * deficit and constant method with its own values, the deficits and the rate multiplied by the
 * method's scale factors; without cells the subbasin is one cell, with the values of the grids over
 * its area.
 * <p>
 * The listeners are told of a changed source through onOpenRecord, onCloseRecord, onUpdateRecord
 * and onResetRecord, for the initial deficit, the maximum deficit, the constant rate and the
 * percent impervious in turn, and of a changed grid through onStartText, onEndText, onNameText and
 * onValueText in the same order.
 */
public class GriddedDeficitConstantMethod extends LossRateMethod {

    /** The gridded parameters, in the order of the listeners' callbacks. */
    private static final List<LossParameter> GRIDDED = List.of(LossParameter.INITIAL_DEFICIT,
            LossParameter.MAXIMUM_DEFICIT, LossParameter.PERCOLATION_RATE, LossParameter.PERCENT_IMPERVIOUS);

    private double initialDeficitScale = 1.0;
    private double maximumDeficitScale = 1.0;
    private double constantRateScale = 1.0;
    private LossSeries demandStore;
    private LossSeries infiltrationStore;
    private LossSeries lossStore;
    private ManagedTimeSeries griddedPercolation;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public GriddedDeficitConstantMethod(Subbasin subbasin) {
        super(subbasin);
        defineSources(GRIDDED);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public GriddedDeficitConstantMethod(GriddedDeficitConstantMethod source, Subbasin subbasin) {
        super(source, subbasin);
        copySources(source);
        initialDeficitScale = source.initialDeficitScale;
        maximumDeficitScale = source.maximumDeficitScale;
        constantRateScale = source.constantRateScale;
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.GRIDDED_DEFICIT_CONSTANT;
    }

    // ------------------------------------------------------------------ sources

    /** @return where the initial deficits come from */
    public SourceType getInitialDeficitType() { return getSourceType(LossParameter.INITIAL_DEFICIT); }
    /** @return where the maximum deficits come from */
    public SourceType getMaximumDeficitType() { return getSourceType(LossParameter.MAXIMUM_DEFICIT); }
    /** @return where the constant rates come from */
    public SourceType getConstantRateType() { return getSourceType(LossParameter.PERCOLATION_RATE); }
    /** @return where the percents impervious come from */
    public SourceType getPercentImperviousType() { return getSourceType(LossParameter.PERCENT_IMPERVIOUS); }
    /** @return the grid of the initial deficit */
    public String getInitialDeficitGrid() { return getGridName(LossParameter.INITIAL_DEFICIT); }
    /** @return the grid of the maximum deficit */
    public String getMaximumDeficitGrid() { return getGridName(LossParameter.MAXIMUM_DEFICIT); }
    /** @return the grid of the constant rate */
    public String getConstantRateGrid() { return getGridName(LossParameter.PERCOLATION_RATE); }
    /** @return the grid of the percent impervious */
    public String getImperviousAreaGrid() { return getGridName(LossParameter.PERCENT_IMPERVIOUS); }

    /** @return how the initial deficit is given: the number of its source */
    public int getDeficitOption() { return getInitialDeficitType().ordinal(); }
    /** @return how the constant rate is given: the number of its source */
    public int getRateOption() { return getConstantRateType().ordinal(); }
    /** @return how the percent impervious is given: the number of its source */
    public int getImperviousOption() { return getPercentImperviousType().ordinal(); }

    /** @return the factor the initial deficit of every cell is multiplied by */
    public double getInitialDeficitScale() { return initialDeficitScale; }
    /** @return the factor the maximum deficit of every cell is multiplied by */
    public double getMaximumDeficitScale() { return maximumDeficitScale; }
    /** @return the factor the constant rate of every cell is multiplied by */
    public double getConstantRateScale() { return constantRateScale; }

    // ------------------------------------------------------------------ values of a cell

    /**
     * @param index the map index of the values
     * @return the initial deficit of the cell being set up, in millimetres, or NaN
     */
    public double getInitialDeficit(MapIndex index) {
        return getCellValue(LossParameter.INITIAL_DEFICIT);
    }

    /**
     * @param index the map index of the values
     * @return the maximum deficit of the cell being set up, in millimetres, or NaN
     */
    public double getMaximumDeficit(MapIndex index) {
        return getCellValue(LossParameter.MAXIMUM_DEFICIT);
    }

    /**
     * @param index the map index of the values
     * @return the constant rate of the cell being set up, in millimetres per hour, or NaN
     */
    public double getConstantRate(MapIndex index) {
        return getCellValue(LossParameter.PERCOLATION_RATE);
    }

    /**
     * @param index the map index of the values
     * @return the percent impervious of the cell being set up, or NaN
     */
    public double getPercentImpervious(MapIndex index) {
        return getCellValue(LossParameter.PERCENT_IMPERVIOUS);
    }

    @Override
    protected Unit<?> getSiUnit(ModelOption option) {
        if (option == LossParameter.PERCOLATION_RATE) {
            return MetricPrefix.MILLI(Units.METRE).divide(Units.HOUR);
        }
        return option == LossParameter.PERCENT_IMPERVIOUS ? AbstractUnit.ONE : MetricPrefix.MILLI(Units.METRE);
    }

    @Override
    protected Unit<?> getUsUnit(ModelOption option) {
        if (option == LossParameter.PERCOLATION_RATE) {
            return USCustomary.INCH.divide(Units.HOUR);
        }
        return option == LossParameter.PERCENT_IMPERVIOUS ? AbstractUnit.ONE : USCustomary.INCH;
    }

    // ------------------------------------------------------------------ listeners

    @Override
    protected void onSourceChanged(ModelOption option) {
        int index = GRIDDED.indexOf(option);
        SourceType type = getSourceType(option);
        String grid = getGridName(option);
        List<Object> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (Object listener : copy) {
            if (listener instanceof ParameterListener l) {
                switch (index) {
                    case 0 -> { l.onOpenRecord(type); l.onStartText(grid); }
                    case 1 -> { l.onCloseRecord(type); l.onEndText(grid); }
                    case 2 -> { l.onUpdateRecord(type); l.onNameText(grid); }
                    case 3 -> { l.onResetRecord(type); l.onValueText(grid); }
                    default -> { }
                }
            }
        }
    }

    @Override
    protected void onSourcesMade(SourceRegistry sources) {
        new StateRefreshTask(this, sources);
    }

    /**
     * Called when the values stored for the cells changed: the next compute reads them again.
     */
    public void refreshState() {
        markChanged();
    }

    // ------------------------------------------------------------------ records

    @Override
    public boolean applyRecords(List<ParameterLine> records) {
        // The percent impervious of the whole subbasin, as every loss method keeps it.
        applyCommonRecords(records);
        readSourceRecords(records, GRIDDED);
        for (ParameterLine record : records) {
            if (record.done) {
                continue;
            }
            String key = record.key;
            if (key.equalsIgnoreCase("InitialDeficitScaleFactor")) {
                initialDeficitScale = Double.parseDouble(record.value.trim());
            } else if (key.equalsIgnoreCase("MaximumDeficitScaleFactor")) {
                maximumDeficitScale = Double.parseDouble(record.value.trim());
            } else if (key.equalsIgnoreCase("ConstantRateScaleFactor")) {
                constantRateScale = Double.parseDouble(record.value.trim());
            } else {
                continue;
            }
            record.done = true;
        }
        return false;
    }

    @Override
    public synchronized int writeParameters(PrintWriter out) {
        percentImpervious.printTo(out);
        writeSourceRecords(out);
        out.println("     Initial Deficit Scale Factor: " + initialDeficitScale);
        out.println("     Maximum Deficit Scale Factor: " + maximumDeficitScale);
        out.println("     Constant Rate Scale Factor: " + constantRateScale);
        return 0;
    }

    @Override
    public synchronized void copyFrom(LossRateMethod source) {
        if (source instanceof GriddedDeficitConstantMethod model && source != this) {
            super.copyFrom(model);
            copySources(model);
            initialDeficitScale = model.initialDeficitScale;
            maximumDeficitScale = model.maximumDeficitScale;
            constantRateScale = model.constantRateScale;
            markChanged();
        }
    }

    // ------------------------------------------------------------------ compute

    /**
     * Reads the values of the cells and starts a deficit and constant compute on each.
     */
    @Override
    public void startCompute() {
        super.startCompute();
        accumulator = new DeficitAccumulator(this) {
            private double percolation;

            @Override
            protected void accumulateExtended(BasinRate rate) {
                super.accumulateExtended(rate);
                percolation += rate.getPercolation() * rate.getWeight();
            }

            @Override
            protected void reportExtended(TimeStep step) {
                super.reportExtended(step);
                getGriddedPercolationSeries().setEndValue(step, percolation / totalWeight);
            }

            @Override
            protected void reset() {
                super.reset();
                percolation = 0.0;
            }
        };
        var cells = getGriddedCells();
        sampleCells(cells);
        if (startCells(cells, DeficitConstantLoss::new) < 0) {
            reportMessage(40430, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
    }

    /** @return the mean demand of the cells: the water their soil could take in each step */
    public LossSeries getDemandStore() {
        if (demandStore == null) {
            demandStore = lossSeries();
        }
        return demandStore;
    }

    /** @return the mean infiltration of the cells in each step */
    public LossSeries getInfiltrationStore() {
        if (infiltrationStore == null) {
            infiltrationStore = lossSeries();
        }
        return infiltrationStore;
    }

    /** @return the mean loss of the cells in each step */
    public LossSeries getLossStore() {
        if (lossStore == null) {
            lossStore = lossSeries();
        }
        return lossStore;
    }

    /** @return the mean water the soil of the cells drains to the groundwater in each step */
    public ManagedTimeSeries getGriddedPercolationSeries() {
        if (griddedPercolation == null) {
            griddedPercolation = depthSeries();
        }
        return griddedPercolation;
    }

    @Override
    public ManagedTimeSeries getPercolationSeries() {
        return getGriddedPercolationSeries();
    }
}
