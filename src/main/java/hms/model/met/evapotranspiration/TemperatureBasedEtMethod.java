package hms.model.met.evapotranspiration;

import hec.heclib.util.HecDouble;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.Subbasin;
import hms.model.data.DataChangeSet;
import hms.model.met.Measure;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the evapotranspiration methods that compute from the air temperature of each subbasin
 * with one coefficient, such as Hamon and Hargreaves. It carries the evapotranspiration method's
 * steps to the names these methods implement: each station's component is made by
 * {@link #createBasinEt}, filled for a run by {@link #computeForStations}, and grid cells and
 * subbasins are computed by {@link #computeValue} and {@link #computeBasins}.
 */
public abstract class TemperatureBasedEtMethod extends EvapotranspirationMethod {

    /**
     * @param model the owning model
     */
    TemperatureBasedEtMethod(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param other the method to copy
     * @param model the owning model of the copy
     */
    TemperatureBasedEtMethod(TemperatureBasedEtMethod other, MeteorologicModel model) {
        super(other, model);
    }

    /**
     * @return the kind of this method
     */
    public abstract EvapotranspirationKind getMethodType();

    /**
     * @return true when the method repeats a pattern over the year instead of computing
     */
    public abstract boolean isPeriodic();

    /**
     * @return true when the method computes for the grid cells of a subbasin
     */
    public abstract boolean isGridBased();

    /**
     * Fills the components of the stations for the present run.
     *
     * @param records the records whose components are filled
     * @param name the name of the data that changed
     */
    public abstract void computeForStations(List<? extends MetRecord> records, String name);

    /**
     * @param element a grid cell
     * @param step the step
     * @return the evapotranspiration of the cell for the step
     */
    protected abstract double computeValue(SpatialElement element, TimeStep step);

    /**
     * Computes the step for the grid cells of each subbasin.
     *
     * @param basins the subbasins
     * @param step the step
     * @return 0, or the first nonzero error
     */
    public abstract int computeBasins(List<Subbasin> basins, TimeStep step);

    /**
     * Reads the method's block of a meteorologic model file.
     *
     * @param lines the lines of the block
     */
    public abstract void readProperties(List<ParameterLine> lines);

    /**
     * @param station the station
     * @return a new component for the station
     */
    public abstract BaseEtMethod createBasinEt(MetStation station);

    /**
     * @param component the component to copy
     * @param station the station of the copy
     * @return the copy
     */
    public abstract BaseEtMethod copyForBasin(BaseEtMethod component, MetStation station);

    /**
     * Called after {@link #load} has registered the method's items.
     *
     * @param changes the change set
     */
    public abstract void postLoad(DataChangeSet changes);

    @Override
    public final EvapotranspirationKind getType() {
        return getMethodType();
    }

    /**
     * These methods compute from the air temperature.
     */
    @Override
    public Set<Measure> latestDataTime() {
        return EnumSet.of(Measure.AIR_TEMPERATURE);
    }

    @Override
    public void loadFromRecords(List<ParameterLine> lines) {
        readProperties(lines);
    }

    @Override
    public BaseEtMethod createComponent(MetStation model) {
        return createBasinEt(model);
    }

    @Override
    public BaseEtMethod copyComponent(BaseEtMethod component, MetStation model) {
        return copyForBasin(component, model);
    }

    @Override
    public void attachRecords(List<? extends MetRecord> records, String recordName) {
        computeForStations(records, recordName);
    }

    @Override
    protected double computeEtValue(SpatialElement el, TimeStep ts) {
        return computeValue(el, ts);
    }

    /**
     * Computes the grid cells of the subbasins, then the evapotranspiration of each subbasin that
     * is divided into cells from its cells; the stations of the others were filled for the whole
     * run by {@link #computeForStations}.
     */
    @Override
    public int interpolateBasins(List<Subbasin> basins, TimeStep timeStep) {
        int code = computeBasins(basins, timeStep);
        return code != 0 ? code : super.interpolateBasins(basins.stream().filter(Subbasin::isDiscretized).toList(), timeStep);
    }

    @Override
    public int validateInputs(List<MetStation> basins) {
        return validate(basins);
    }

    /**
     * Checks the inputs of the method and of the stations' components.
     *
     * @param basins the stations
     * @return the number of errors
     */
    public int validate(List<MetStation> basins) {
        return super.validateInputs(basins);
    }

    @Override
    public int writeSummary(PrintWriter out) {
        return writeParameters(out);
    }

    /**
     * Writes the components' summaries after the method's own block.
     *
     * @param out the report
     * @return 0, or -1 when a component fails
     */
    public int writeParameters(PrintWriter out) {
        return super.writeSummary(out);
    }

    @Override
    public void collectItems(DataChangeSet items) {
        load(items);
    }

    /**
     * Registers the items the method depends on; nothing by default.
     *
     * @param changes the change set
     */
    public void load(DataChangeSet changes) {
        // The coefficient methods depend on no data of their own.
    }

    /**
     * Sets the precision that the method's parameters print with.
     *
     * @param precision the number of decimals
     */
    public void setPrecision(int precision) {
        // The base holds no parameters.
    }

    /**
     * Reads the lines common to every method, the last modified date and time.
     *
     * @param lines the lines of the block
     */
    public void readBaseProperties(List<ParameterLine> lines) {
        applyProperties(lines);
    }

    /**
     * Writes the lines common to every method, the last modified date and time.
     *
     * @param out the writer
     */
    public void writeHeader(PrintWriter out) {
        writeModifiedInfo(out);
    }

    /**
     * @param records the records
     * @return the stations among the records whose subbasins are not divided into cells
     */
    public List<MetStation> getStations(List<? extends MetRecord> records) {
        return filterComponents(records);
    }

    /**
     * @param records the records
     * @return the latest time the method or the data of the records changed; a run starting
     *         after it needs no recompute
     */
    public ZonedDateTime getFirstDataTime(List<?> records) {
        return computeLastModifiedTime(records);
    }

    /**
     * @return the run the stations' components are first filled for
     */
    public AbstractComputeRun getInitialRun() {
        return getComputeRun();
    }

    /**
     * @param parameter the parameter
     * @param value its new value
     * @return 0 when set
     */
    public int setParameterValue(UncertaintyParameter parameter, HecDouble value) {
        return setDoubleValue(parameter, value);
    }

    /**
     * @param parameter the parameter
     * @param value its new value, as text
     * @return 0 when set
     */
    public int setParameterText(UncertaintyParameter parameter, String value) {
        return setStringValue(parameter, value);
    }
}
