package hms.model.basin.loss;

import app.model.basin.loss.AccumulatorBase;
import app.model.basin.loss.LossRateMethod;
import app.model.basin.loss.LossMethod;
import app.model.basin.loss.ScsLoss;

import hms.compute.sampling.CombinationSamplingMethod;
import hms.model.basin.DoubleProperty;
import hms.model.basin.SourceType;
import hms.model.basin.Subbasin;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The gridded SCS curve number loss method: the curve number of each grid cell of the subbasin,
 * given by a grid. Each cell computes as the SCS curve number method, its potential retention
 * multiplied by the retention factor and its initial abstraction that retention times the
 * abstraction ratio; without cells the subbasin is one cell, with the curve number of the grid
 * over its area.
 */
public class GriddedScsLoss extends LossRateMethod implements app.model.basin.loss.AccountState {

    /** The value of a factor or a ratio that is not given: the loss rate then takes its default. */
    private static final double NOT_GIVEN = -Float.MAX_VALUE;

    private double retentionFactor = NOT_GIVEN;
    private double abstractionRatio = NOT_GIVEN;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public GriddedScsLoss(Subbasin subbasin) {
        super(subbasin);
        defineSources(List.of(LossParameter.CURVE_NUMBER));
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public GriddedScsLoss(GriddedScsLoss source, Subbasin subbasin) {
        super(source, subbasin);
        copySources(source);
        retentionFactor = source.retentionFactor;
        abstractionRatio = source.abstractionRatio;
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.GRIDDED_SCS_LOSS;
    }

    /** @return where the curve numbers come from */
    public SourceType getCurveNumberType() {
        return getSourceType(LossParameter.CURVE_NUMBER);
    }

    /** @return the grid of the curve number */
    public String getCurveNumberGrid() {
        return getGridName(LossParameter.CURVE_NUMBER);
    }

    /** @return the factor of the potential retention, -Float.MAX_VALUE when not given */
    public DoubleProperty getRetentionFactor() {
        return new DoubleProperty("Retention Factor", retentionFactor);
    }

    /** @return the initial abstraction as a share of the potential retention, -Float.MAX_VALUE when not given */
    public DoubleProperty getAbstractionRatio() {
        return new DoubleProperty("Abstraction Ratio", abstractionRatio);
    }

    /**
     * @param sampling the sampling of the cell, which names it in messages
     * @return the curve number of the cell being set up, or NaN
     */
    public double getCurveNumber(CombinationSamplingMethod sampling) {
        return getCellValue(LossParameter.CURVE_NUMBER);
    }

    @Override
    public boolean applyRecords(List<ParameterLine> records) {
        // The percent impervious of the whole subbasin, as every loss method keeps it.
        applyCommonRecords(records);
        readSourceRecords(records, List.of(LossParameter.CURVE_NUMBER));
        for (ParameterLine record : records) {
            if (record.done) {
                continue;
            }
            if (record.key.equalsIgnoreCase("RetentionFactor")) {
                retentionFactor = Double.parseDouble(record.value.trim());
                record.done = true;
            } else if (record.key.equalsIgnoreCase("AbstractionRatio")) {
                abstractionRatio = Double.parseDouble(record.value.trim());
                record.done = true;
            }
        }
        return false;
    }

    @Override
    public synchronized int writeParameters(PrintWriter out) {
        percentImpervious.printTo(out);
        writeSourceRecords(out);
        if (retentionFactor != NOT_GIVEN) {
            out.println("     Retention Factor: " + retentionFactor);
        }
        if (abstractionRatio != NOT_GIVEN) {
            out.println("     Abstraction Ratio: " + abstractionRatio);
        }
        return 0;
    }

    @Override
    public synchronized void copyFrom(LossRateMethod source) {
        if (source instanceof GriddedScsLoss model && source != this) {
            super.copyFrom(model);
            copySources(model);
            retentionFactor = model.retentionFactor;
            abstractionRatio = model.abstractionRatio;
            markChanged();
        }
    }

    /**
     * Reads the curve number of each cell and starts an SCS curve number compute on each.
     */
    @Override
    public void startCompute() {
        super.startCompute();
        accumulator = new AccumulatorBase(this);
        var cells = getGriddedCells();
        sampleCells(cells);
        startCells(cells, ScsLoss::new);
    }
}
