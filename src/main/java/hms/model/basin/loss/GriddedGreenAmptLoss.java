package hms.model.basin.loss;

import app.model.basin.loss.AccumulatorBase;
import app.model.basin.loss.LossRateMethod;
import app.model.basin.loss.CapillarityMethod;
import app.model.basin.loss.GreenAmptLoss;
import app.model.basin.loss.GreenAmptParameter;
import app.model.basin.loss.InitialMethod;
import app.model.basin.loss.InitialVariable;
import app.model.basin.loss.LossMethod;
import app.model.basin.loss.ParameterWriter;

import hms.compute.sampling.CombinationSamplingMethod;
import hms.model.ModelOption;
import hms.model.SpatialElement;
import hms.model.basin.SubbasinCell;
import hms.model.basin.SourceType;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.source.SourceRegistry;
import hms.sample.Sample;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.measure.Unit;

/**
 * The gridded Green and Ampt loss method: the soil of each grid cell of the subbasin, given by
 * grids of its water contents or moisture deficit, wetting front suction, hydraulic conductivity
 * and percent impervious. Each cell computes as the Green and Ampt method with its own values;
 * without cells the subbasin is one cell, with the values of the grids over its area.
 */
public class GriddedGreenAmptLoss extends LossRateMethod implements app.model.basin.loss.AccountState {

    /** The gridded parameters. */
    private static final List<GreenAmptParameter> GRIDDED = List.of(GreenAmptParameter.INITIAL_CONTENT,
            GreenAmptParameter.SATURATED_CONTENT, GreenAmptParameter.MOISTURE_DEFICIT,
            GreenAmptParameter.WETTING_FRONT_SUCTION, GreenAmptParameter.HYDRAULIC_CONDUCTIVITY,
            GreenAmptParameter.PERCENT_IMPERVIOUS);

    private InitialVariable initialVariable = InitialVariable.MOISTURE_DEFICIT;
    private CapillarityMethod capillarityMethod = CapillarityMethod.SUCTION;

    /**
     * @param subbasin the subbasin, or null for a template
     */
    public GriddedGreenAmptLoss(Subbasin subbasin) {
        super(subbasin);
        defineSources(GRIDDED);
    }

    /**
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public GriddedGreenAmptLoss(GriddedGreenAmptLoss source, Subbasin subbasin) {
        super(source, subbasin);
        copySources(source);
        initialVariable = source.initialVariable;
        capillarityMethod = source.capillarityMethod;
    }

    @Override
    public LossMethod getLossMethod() {
        return LossMethod.GRIDDED_GREEN_AMPT;
    }

    /** @return the subbasin of the method */
    public Subbasin getParent() {
        return context;
    }

    // ------------------------------------------------------------------ settings

    /** @return whether the soil's start is given by water contents or by a moisture deficit */
    public InitialVariable getInitialVariable() {
        return initialVariable;
    }

    /**
     * @param variable whether the soil's start is given by water contents or by a moisture deficit
     */
    public void setInitialVariable(InitialVariable variable) {
        if (variable == initialVariable) {
            return;
        }
        initialVariable = variable;
        markChanged();
        for (Object listener : listenersCopy()) {
            if (listener instanceof ParameterWriter writer) {
                writer.writeTable(variable);
            }
        }
    }

    /** @return the shown name of the way the soil's start is given */
    public String getInitialMethodName() {
        return InitialMethod.fromVariable(initialVariable).getDisplayString();
    }

    /** @return how the capillary drive is given: by the wetting front suction */
    public CapillarityMethod getCapillarityMethod() {
        return capillarityMethod;
    }

    /**
     * @param parameter a gridded parameter
     * @return where its values come from, see getSourceType
     */
    public SourceType getInitialType(GreenAmptParameter parameter) {
        return getSourceType(parameter);
    }

    /** @return the grid of the initial water content */
    public String getInitialContentGrid() { return getGridName(GreenAmptParameter.INITIAL_CONTENT); }
    /** @return the grid of the saturated water content */
    public String getSaturatedContentGrid() { return getGridName(GreenAmptParameter.SATURATED_CONTENT); }
    /** @return the grid of the saturated water content, see getSaturatedContentGrid */
    public String getMaximumContentGrid() { return getSaturatedContentGrid(); }
    /** @return the grid of the moisture deficit */
    public String getMoistureDeficitGrid() { return getGridName(GreenAmptParameter.MOISTURE_DEFICIT); }
    /** @return the grid of the moisture deficit, see getMoistureDeficitGrid */
    public String getInitialDeficitGrid() { return getMoistureDeficitGrid(); }
    /** @return the grid of the wetting front suction */
    public String getSuctionGrid() { return getGridName(GreenAmptParameter.WETTING_FRONT_SUCTION); }
    /** @return the grid of the hydraulic conductivity */
    public String getConductivityGrid() { return getGridName(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY); }
    /** @return the grid of the percent impervious */
    public String getPercentImperviousGrid() { return getGridName(GreenAmptParameter.PERCENT_IMPERVIOUS); }
    /** @return the grid of the percent impervious, see getPercentImperviousGrid */
    public String getImperviousGrid() { return getPercentImperviousGrid(); }

    /** @param name the grid of the initial water content */
    public void setInitialContentGrid(String name) { setGridName(GreenAmptParameter.INITIAL_CONTENT, name); }
    /** @param name the grid of the saturated water content */
    public void setSaturatedContentGrid(String name) { setGridName(GreenAmptParameter.SATURATED_CONTENT, name); }
    /** @param name the grid of the moisture deficit */
    public void setInitialDeficitGrid(String name) { setGridName(GreenAmptParameter.MOISTURE_DEFICIT, name); }
    /** @param name the grid of the wetting front suction */
    public void setSuctionGrid(String name) { setGridName(GreenAmptParameter.WETTING_FRONT_SUCTION, name); }
    /** @param name the grid of the hydraulic conductivity */
    public void setConductivityGrid(String name) { setGridName(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, name); }
    /** @param name the grid of the percent impervious */
    public void setPercentImperviousGrid(String name) { setGridName(GreenAmptParameter.PERCENT_IMPERVIOUS, name); }

    /**
     * Tells the listeners, through the callbacks of a parameter writer, of a changed source or grid:
     * Add for the initial content, Bind for the saturated content, Check for the deficit, Data for
     * the suction, Extra for the conductivity and Field for the percent impervious.
     */
    @Override
    protected void onSourceChanged(ModelOption option) {
        SourceType type = getSourceType(option);
        String grid = getGridName(option);
        for (Object listener : listenersCopy()) {
            if (!(listener instanceof ParameterWriter writer) || !(option instanceof GreenAmptParameter parameter)) {
                continue;
            }
            switch (parameter) {
                case INITIAL_CONTENT -> { writer.onAddRecord(type); writer.writeAddText(grid); }
                case SATURATED_CONTENT -> { writer.onBindRecord(type); writer.writeBindText(grid); }
                case MOISTURE_DEFICIT -> { writer.onCheckRecord(type); writer.writeCheckText(grid); }
                case WETTING_FRONT_SUCTION -> { writer.onDataRecord(type); writer.writeDataText(grid); }
                case HYDRAULIC_CONDUCTIVITY -> { writer.onExtraRecord(type); writer.writeExtraText(grid); }
                case PERCENT_IMPERVIOUS -> { writer.onFieldRecord(type); writer.writeFieldText(grid); }
                default -> { }
            }
        }
    }

    /** @return a copy of the listeners, so one may detach while told */
    private List<Object> listenersCopy() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    @Override
    protected Unit<?> getSiUnit(ModelOption option) {
        return ((GreenAmptParameter) option).getMetricUnit();
    }

    @Override
    protected Unit<?> getUsUnit(ModelOption option) {
        return ((GreenAmptParameter) option).getUsUnit();
    }

    // ------------------------------------------------------------------ values of the cells

    /** @return the parts of the subbasin the method computes on */
    public List<SubbasinCell> getGridCells() {
        return getGriddedCells();
    }

    /** @return the discretization of the subbasin, or null */
    public Discretization getGridSettings() {
        return context == null ? null : context.getDiscretization();
    }

    /**
     * @return the values stored for each cell, with those of the grids
     */
    public Sample[] getSamples() {
        SpatialElement[] elements = getGriddedCells().stream().map(SubbasinCell::getElement)
                .filter(Objects::nonNull).toArray(SpatialElement[]::new);
        return getSources().getSamples(elements, unitSystem());
    }

    /**
     * Stores the values entered for the cells.
     *
     * @param samples the values of the cells
     */
    public void setSamples(Sample[] samples) {
        getSources().saveSamples(samples);
    }

    /** @return the unit system values are entered in: 1 US customary, 2 SI */
    private int unitSystem() {
        return context != null && context.getUnitSystem() == 1 ? 1 : 2;
    }

    @Override
    protected void onSourcesMade(SourceRegistry sources) {
        refreshOnChange(this, sources);
    }

    /**
     * Called when the values stored for the cells changed: the next compute reads them again.
     */
    public void refreshState() {
        markChanged();
    }

    /**
     * @param sampling the sampling of the cell
     * @return the moisture deficit of the cell being set up, or NaN
     */
    public double getMoistureDeficit(CombinationSamplingMethod sampling) {
        return getCellValue(GreenAmptParameter.MOISTURE_DEFICIT);
    }

    /**
     * @param sampling the sampling of the cell
     * @return the initial water content of the cell being set up, or NaN
     */
    public double getInitialContent(CombinationSamplingMethod sampling) {
        return getCellValue(GreenAmptParameter.INITIAL_CONTENT);
    }

    /**
     * @param sampling the sampling of the cell
     * @return the saturated water content of the cell being set up, or NaN
     */
    public double getSaturatedContent(CombinationSamplingMethod sampling) {
        return getCellValue(GreenAmptParameter.SATURATED_CONTENT);
    }

    /**
     * @param sampling the sampling of the cell
     * @return the hydraulic conductivity of the cell being set up, in millimetres per hour, or NaN
     */
    public double getConductivity(CombinationSamplingMethod sampling) {
        return getCellValue(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY);
    }

    /**
     * @param sampling the sampling of the cell
     * @return the wetting front suction of the cell being set up, in millimetres, or NaN
     */
    public double getSuction(CombinationSamplingMethod sampling) {
        return getCellValue(GreenAmptParameter.WETTING_FRONT_SUCTION);
    }

    /**
     * @param sampling the sampling of the cell
     * @return the percent impervious of the cell being set up, or NaN
     */
    public double getImpervious(CombinationSamplingMethod sampling) {
        return getCellValue(GreenAmptParameter.PERCENT_IMPERVIOUS);
    }

    // ------------------------------------------------------------------ records

    @Override
    public boolean applyRecords(List<ParameterLine> records) {
        // The percent impervious of the whole subbasin, as every loss method keeps it.
        applyCommonRecords(records);
        readSourceRecords(records, GRIDDED);
        for (ParameterLine record : records) {
            if (!record.done && record.key.equalsIgnoreCase("InitialVariable")) {
                initialVariable = InitialVariable.fromNameOrDisplayName(record.value);
                record.done = true;
            }
        }
        return false;
    }

    @Override
    public synchronized int writeParameters(PrintWriter out) {
        percentImpervious.printTo(out);
        out.println("     Initial Variable: " + initialVariable);
        writeSourceRecords(out);
        return 0;
    }

    @Override
    public synchronized void copyFrom(LossRateMethod source) {
        if (source instanceof GriddedGreenAmptLoss model && source != this) {
            super.copyFrom(model);
            copySources(model);
            initialVariable = model.initialVariable;
            capillarityMethod = model.capillarityMethod;
            markChanged();
        }
    }

    /**
     * Reads the values of the cells and starts a Green and Ampt compute on each.
     */
    @Override
    public void startCompute() {
        super.startCompute();
        accumulator = new AccumulatorBase(this);
        var cells = getGriddedCells();
        sampleCells(cells);
        startCells(cells, GreenAmptLoss::new);
    }
}
