package hms.model.met.pressure;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.data.DataChangeSet;
import hms.model.data.grid.timing.GridTimeMode;
import hms.model.data.grid.timing.TimeSeriesDataType;
import hms.model.met.Measure;
import hms.model.met.MetComponent;
import hms.model.met.MetGroup;
import hms.model.met.MetGroupMember;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Base of the atmospheric pressure methods of a meteorologic model. Each met record holds a
 * {@link PressureSourceBase} made by {@link #createSource}; the method answers the pressure of any
 * element for a step.
 */
public abstract class PressureModel extends MetGroup {

    /**
     * @param model the owning model
     */
    PressureModel(MeteorologicModel model) {
        super(model);
    }

    /**
     * Only the last-modified time is copied; each subclass copies its own fields.
     *
     * @param source the method to copy
     * @param model the owning model of the copy
     */
    PressureModel(PressureModel source, MeteorologicModel model) {
        super(model);
        setLastModifiedTime(source.getLastModifiedTime());
    }

    /**
     * Creates the method of a type. An unknown type gives no pressure and reports error 20379.
     *
     * @param method the type
     * @param model the owning model
     * @return the method
     */
    public static PressureModel create(PressureMethod method, MeteorologicModel model) {
        switch (method) {
        case GAGE_PRESSURE:
            return new GagePressureFactory(model);
        case GRID_PRESSURE:
            return new GridPressureSource(model);
        case NO_PRESSURE:
            return new NoPressureModel(model);
        default:
            ErrorProcessor.notifyError(20379, new Object[] {String.valueOf(method)}, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return new NoPressureModel(model);
        }
    }

    /**
     * Copies a method for another model. Unlike create, an unknown type throws.
     *
     * @param source the method to copy
     * @param model the owning model of the copy
     * @return the copy
     */
    public static PressureModel copy(PressureModel source, MeteorologicModel model) {
        switch (source.getType()) {
        case GAGE_PRESSURE:
            return new GagePressureFactory(source, model);
        case GRID_PRESSURE:
            return new GridPressureSource((GridPressureSource) source, model);
        case NO_PRESSURE:
            PressureModel none = new NoPressureModel(model);
            none.setLastModifiedTime(source.getLastModifiedTime());
            return none;
        default:
            throw new IllegalArgumentException("Pressure method = " + source.getType());
        }
    }

    /** @return the type of this method */
    public abstract PressureMethod getType();

    /** @return the type of this method; see getType */
    public PressureMethod getMethod() {
        return getType();
    }

    /**
     * @param record a met record
     * @return a new pressure component for the record
     */
    public abstract PressureSourceBase createSource(MetRecord record);

    /**
     * @param source the component to copy
     * @param record the record of the copy
     * @return the copy
     */
    public abstract PressureSourceBase copySource(PressureSourceBase source, MetRecord record);

    /**
     * Fills the pressure components of the records for the present run.
     *
     * @param records the records
     * @param name the name of the data that changed
     * @param measures the measures whose data changed
     */
    public abstract void computeAll(List<? extends MetRecord> records, String name, Set<Measure> measures);

    /** @return the pressure of an element for a step */
    public abstract double getPressure(SpatialElement element, TimeStep step);

    /** @return the pressures of elements for a step, in their order */
    public abstract double[] getPressures(SpatialElement[] elements, TimeStep step);

    /** @return the pressure of an element for a step; see getPressure */
    public double getValue(SpatialElement element, TimeStep step) {
        return getPressure(element, step);
    }

    /** Fills the records' components, prepared for the run first; see computeAll. */
    public void updateFromBasins(List<? extends MetRecord> records, String name, Set<Measure> measures) {
        setFromRecords(records);
        computeAll(records, name, measures);
    }

    @Override
    public final Measure getDataSource() {
        return Measure.ATMOSPHERIC_PRESSURE;
    }

    /** Pressure is computed from its own data. */
    @Override
    public Set<Measure> latestDataTime() {
        return Collections.emptySet();
    }

    /** @return true when the pressures come from gages of the records */
    public boolean isGageBased() {
        return false;
    }

    /** @return true when the pressures come from gridded data */
    public boolean isGridBased() {
        return false;
    }

    @Override
    public boolean dispose() {
        return isGridBased();
    }

    @Override
    public boolean isFinished() {
        return !dispose();
    }

    @Override
    public boolean getParent() {
        return isGageBased();
    }

    /** The pressures are recomputed for every run, so stored results never match. */
    @Override
    public boolean matches(AbstractComputeRun run, List<MetComponent> comps) {
        return false;
    }

    /** @return the latest time any of the records' pressure components changed */
    @Override
    public ZonedDateTime computeTime(List<?> records) {
        ZonedDateTime latest = DateTimes.minDateTime;
        for (Object item : records) {
            if (item instanceof MetRecord record && record.getPressureModel() != null) {
                ZonedDateTime time = record.getPressureModel().getLastModifiedTime2();
                if (time != null && time.isAfter(latest)) {
                    latest = time;
                }
            }
        }
        return latest;
    }

    @Override
    public void collectItems(DataChangeSet items) {
        addNameTo(items);
    }

    @Override
    public void collectItems2(DataChangeSet items) {
        attachTo(items);
    }

    /** @param event change set that receives the data the method names; none by default */
    public void addNameTo(DataChangeSet event) {
        // No data.
    }

    /** @param event change set that receives the data of the records' components */
    public void attachTo(DataChangeSet event) {
        for (MetRecord record : getModel().getSubbasinList()) {
            PressureSourceBase source = record.getPressureModel();
            if (source != null) {
                source.collectItems2(event);
            }
        }
    }

    /**
     * @param records the records
     * @return the number of errors in the pressure components of the records
     */
    public int validate(List<? extends MetRecord> records) {
        int count = 0;
        for (MetRecord record : records) {
            PressureSourceBase source = record.getPressureModel();
            if (source != null) {
                count += source.validate();
            }
        }
        return count;
    }

    /** @return the errors of the records' components; see validate */
    public int countWarnings(List<? extends MetRecord> records) {
        return validate(records);
    }

    /** @param records the records of a run, whose series take the run's window; see refreshTimeStep */
    public void setFromRecords(List<? extends MetRecord> records) {
        refreshTimeStep();
    }

    /**
     * Reads the method's block of a meteorologic model file; see loadRecords.
     *
     * @param lines the lines of the block
     */
    public void loadParameters(List<ParameterLine> lines) {
        loadRecords(lines);
    }

    /**
     * Reads the method's block.
     *
     * @param lines the lines of the block
     */
    public void loadRecords(List<ParameterLine> lines) {
        readParameters(lines);
    }

    /** @param lines the lines common to every method, the last modified date and time */
    public void readParameters(List<ParameterLine> lines) {
        applyProperties(lines);
    }

    /**
     * Writes the start of the method's block: its type and the last modified date and time.
     *
     * @param writer the writer
     * @return 0
     */
    public int writeRecords(PrintWriter writer) {
        writer.println();
        writer.println("Atmospheric Pressure Method Parameters: " + getType().toString());
        writeModifiedInfo(writer);
        return 0;
    }

    /** @return 0; see writeRecords */
    public int writeReport(PrintWriter writer) {
        return writeRecords(writer);
    }

    /** @param done false while lines are read; see setNotifying */
    public void setTemporary(boolean done) {
        setNotifying(done);
    }

    /** Forgets what the method cached for the last run; nothing by default. */
    public void reset() {
        // No cache.
    }

    /** @param precision the number of decimals of the method's parameters; none by default */
    public void setPrecision(int precision) {
        // No parameters.
    }

    /** @return the order for the next component, one more than the model's stations */
    public int getNextIndex() {
        return getModel().getSubbasinList().size() + 1;
    }

    /** @return the latest change of the method or the records; see computeLastModifiedTime */
    public ZonedDateTime latestTime(List<? extends MetRecord> records) {
        return computeLastModifiedTime(records);
    }

    /** @return the name messages show for the method */
    public String getDisplayName() {
        return getType().getDisplayName();
    }

    /** @param text a message to post */
    public void postText(String text, hms.ErrorDestination destination) {
        postMessages(List.of(text), destination);
    }

    /** Sizes the series of the records' pressure components for the present run. */
    public void refreshTimeStep() {
        AbstractComputeRun run = getComputeRun();
        if (run == null) {
            return;
        }
        for (MetRecord record : getModel().getSubbasinList()) {
            PressureSourceBase source = record.getPressureModel();
            if (source != null) {
                source.fillWindow(run.getStartTime(), run.getEndTime(), run.getInterval());
                // The series is written in the model's units as its values are set.
                source.getManagedSeries().setOutputUnitSystem(getUnitSystem());
            }
        }
    }

    /** @return the measure of the method */
    public Measure getMeasure() {
        return getDataSource();
    }

    /** @return the records of subbasins that are not divided into cells */
    public List<MetRecord> selectRecords(List<? extends MetRecord> records) {
        return new java.util.ArrayList<>(filterComponents(records));
    }

    /** @return the basin components of a record; none posts the error and throws */
    public List<hms.model.basin.SubbasinCell> collectData(MetRecord record, int errorId) {
        return getBasinsOrFail(record, errorId);
    }

    /** @return the weighted average of the values of basin components */
    public hms.model.met.AverageResult combineEntries(List<hms.model.basin.SubbasinCell> basins, double[] values) {
        return weightedAverage(basins, values);
    }

    /**
     * @param name name of a met record
     * @return the record's pressure component, or null
     */
    public PressureSourceBase getSourceFor(String name) {
        MetRecord record = getModel().findBasinModel(name);
        return record == null ? null : record.getPressureModel();
    }

    /** @return the members of the group; see getVisible */
    public List<MetGroupMember> getMembers() {
        return getVisible();
    }

    /** Clears what the members show, before a setting they depend on changes. */
    public void detachChildren() {
        notifyDataChanged();
    }

    /** @return the kind of data the method reads */
    public Enum<?> getDataType() {
        return hms.model.data.gage.GageType.AIR_PRESSURE;
    }

    /** @return the name of the method's grid; none by default */
    public String getGridName() {
        return "";
    }

    /** @param name the name of the method's grid; ignored by default */
    public void setGridName(String name) {
        // No grid.
    }

    /** @return the name of the method's grid; see getGridName */
    public String getName() {
        return getGridName();
    }

    /** @param name the name of the method's grid; see setGridName */
    public void setName(String name) {
        setGridName(name);
    }

    /**
     * Renames the method's references to a data set.
     *
     * @return the number of references renamed; none by default
     */
    public int applyChange(String oldName, String newName, hms.model.data.grid.DataType type) {
        return 0;
    }

    @Override
    public int applyRange(String oldName, String newName, hms.model.data.grid.DataType type) {
        return applyChange(oldName, newName, type);
    }

    /** @param mode how the method's grids are timed; ignored by methods without grids */
    public void setAveraging(GridTimeMode mode) {
        // No grid.
    }

    /** @return how the values of the method's grids are timed; none by default */
    public TimeSeriesDataType getAveragingType() {
        return TimeSeriesDataType.NONE;
    }

    /** @return the minutes the method's grids are shifted by; none by default */
    public int getStepCount() {
        return 0;
    }

    /** @return the start of the method's grids; null for methods without grids */
    public LocalDateTime getStartTime() {
        return null;
    }
}
