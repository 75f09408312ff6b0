package hms.model.met.temperature;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.SubbasinCell;
import hms.model.basin.BasinElement;
import hms.model.basin.Subbasin;
import hms.model.data.DataChangeSet;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.met.AverageResult;
import hms.model.met.Measure;
import hms.model.met.MetComponent;
import hms.model.met.MetGroup;
import hms.model.met.MetGroupMember;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.model.project.TimeWindow;
import hms.model.data.grid.timing.GridTimeMode;
import hms.model.data.grid.timing.TimeSeriesDataType;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Base of the air temperature methods of a meteorologic model. Each met record holds a
 * {@link MetDataSource} made by {@link #createComponent}; the method answers for any element the
 * temperature of a step and the minimum, maximum and average of its day.
 */
public abstract class AirTemperatureMethod extends MetGroup {

    /**
     * How a method treats missing values: as errors, or filled with defaults when the model allows
     * it.
     */
    public enum MissingData {
        /** Missing values are errors. */
        STRICT,
        /** Missing values are warnings and filled with defaults. */
        DEFAULT;

        /**
         * @return true when missing values only warn
         */
        public boolean isLenient() {
            return this == DEFAULT;
        }
    }

    /**
     * @param model the owning model
     */
    AirTemperatureMethod(MeteorologicModel model) {
        super(model);
    }

    /**
     * Only the last-modified time is copied; each subclass copies its own fields.
     *
     * @param source the method to copy
     * @param model the owning model of the copy
     */
    AirTemperatureMethod(AirTemperatureMethod source, MeteorologicModel model) {
        super(model);
        setLastModifiedTime(source.getLastModifiedTime());
    }

    /**
     * Creates the method of a type. An unknown type gives the gage method and reports error 20376.
     *
     * @param type the type
     * @param model the owning model
     * @return the method
     */
    public static AirTemperatureMethod create(TemperatureMethod type, MeteorologicModel model) {
        switch (type) {
        case GAGE_TEMPERATURE:
            return new TemperatureManager(model);
        case GRID_TEMPERATURE:
            return new TemperatureGrid(model);
        case METSIM_TEMPERATURE:
            return new TemperatureDisaggregator(model);
        case NO_TEMPERATURE:
            return new NoTemperatureMethod(model);
        default:
            ErrorProcessor.notifyError(20376, new Object[] {String.valueOf(type)}, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return new NoTemperatureMethod(model);
        }
    }

    /**
     * Copies a method for another model. Unlike create, an unknown type throws.
     *
     * @param source the method to copy
     * @param model the owning model of the copy
     * @return the copy
     */
    public static AirTemperatureMethod copyOf(AirTemperatureMethod source, MeteorologicModel model) {
        switch (source.getTemperatureType()) {
        case GAGE_TEMPERATURE:
            return new TemperatureManager((TemperatureManager) source, model);
        case GRID_TEMPERATURE:
            return new TemperatureGrid((TemperatureGrid) source, model);
        case METSIM_TEMPERATURE:
            return new TemperatureDisaggregator((TemperatureDisaggregator) source, model);
        case NO_TEMPERATURE:
            return new NoTemperatureMethod(model);
        default:
            throw new IllegalArgumentException("Temperature method = " + source.getTemperatureType());
        }
    }

    /**
     * @return the type of this method
     */
    public abstract TemperatureMethod getTemperatureType();

    /**
     * @param record a met record
     * @return a new temperature component for the record
     */
    public abstract MetDataSource createComponent(MetRecord record);

    /**
     * @param source the component to copy
     * @param record the record of the copy
     * @return the copy
     */
    public abstract MetDataSource copyComponent(MetDataSource source, MetRecord record);

    /**
     * Fills the temperature components of the records for the present run.
     *
     * @param records the records
     * @param name the name of the data that changed
     * @param measures the measures whose data changed
     */
    public abstract void updateFromBasins(List<? extends MetRecord> records, String name, Set<Measure> measures);

    /** @return the temperature of an element over a step */
    public abstract double getTemperature(SpatialElement element, TimeStep step);

    /** @return the temperatures of elements over a step, in the order of the elements */
    public abstract double[] getTemperatures(SpatialElement[] elements, TimeStep step);

    /** @return the minimum temperature of an element on the day of a step */
    public abstract double getMinTemperature(SpatialElement element, TimeStep step);

    /** @return the minimum temperatures of elements on the day of a step */
    public abstract double[] getMinTemperatures(SpatialElement[] elements, TimeStep step);

    /** @return the maximum temperature of an element on the day of a step */
    public abstract double getMaxTemperature(SpatialElement element, TimeStep step);

    /** @return the maximum temperatures of elements on the day of a step */
    public abstract double[] getMaxTemperatures(SpatialElement[] elements, TimeStep step);

    /** @return the average temperature of an element on the day of a step */
    public abstract double getDailyAverage(SpatialElement element, TimeStep step);

    /** @return the average temperatures of elements on the day of a step */
    public abstract double[] getDailyAverages(SpatialElement[] elements, TimeStep step);

    /**
     * @return the temperature of an element over a step; see getTemperature
     */
    public double getValue(SpatialElement element, TimeStep step) {
        return getTemperature(element, step);
    }

    /**
     * @return the minimum temperature of the day; see getMinTemperature
     */
    public double getMinimum(SpatialElement element, TimeStep step) {
        return getMinTemperature(element, step);
    }

    /**
     * @return the maximum temperature of the day; see getMaxTemperature
     */
    public double getMaximum(SpatialElement element, TimeStep step) {
        return getMaxTemperature(element, step);
    }

    /**
     * @return the average temperature of the day; see getDailyAverage
     */
    public double getDerived(SpatialElement element, TimeStep step) {
        return getDailyAverage(element, step);
    }

    @Override
    public final Measure getDataSource() {
        return Measure.AIR_TEMPERATURE;
    }

    /**
     * Temperature is computed from its own data.
     */
    @Override
    public Set<Measure> latestDataTime() {
        return Collections.emptySet();
    }

    /**
     * @return true when the temperatures come from gages of the records
     */
    public boolean isGageBased() {
        return true;
    }

    /**
     * @return true when the temperatures come from gridded data
     */
    public boolean hasGridSources() {
        return false;
    }

    /**
     * @return the kind of gage the method reads
     */
    public GageType getType() {
        return GageType.TEMPERATURE_GAGE;
    }

    /**
     * @return true for the gridded methods
     */
    @Override
    public boolean dispose() {
        return hasGridSources();
    }

    @Override
    public boolean isFinished() {
        return !dispose();
    }

    @Override
    public boolean getParent() {
        return hasGridSources();
    }

    /**
     * The temperatures are recomputed for every run, so stored results never match.
     */
    @Override
    public boolean matches(AbstractComputeRun run, List<MetComponent> comps) {
        return false;
    }

    /**
     * @return the latest time any of the records' temperature components changed
     */
    @Override
    public ZonedDateTime computeTime(List<?> records) {
        ZonedDateTime latest = DateTimes.minDateTime;
        for (Object item : records) {
            if (item instanceof MetRecord record && record.getTemperatureModel() != null) {
                ZonedDateTime time = record.getTemperatureModel().getLastModifiedTime2();
                if (time != null && time.isAfter(latest)) {
                    latest = time;
                }
            }
        }
        return latest;
    }

    @Override
    public void collectItems2(DataChangeSet items) {
        for (MetDataSource source : getSources(getModel().getSubbasinList())) {
            source.collectItems2(items);
        }
    }

    @Override
    public void collectItems(DataChangeSet items) {
        applyChanges(items);
    }

    /**
     * Registers the data the method depends on; nothing by default.
     *
     * @param event the change set
     */
    public void applyChanges(DataChangeSet event) {
        registerChanges(event);
    }

    /**
     * Registers the data the method itself names; nothing by default.
     *
     * @param event the change set
     */
    public void registerChanges(DataChangeSet event) {
        // The base names no data.
    }

    /**
     * Renames, or counts, the method's references to a data set.
     */
    @Override
    public int applyRange(String oldName, String newName, DataType type) {
        return replaceDataName(oldName, newName, type);
    }

    /**
     * @return the number of references renamed; see renameData
     */
    public int replaceDataName(String oldName, String newName, DataType type) {
        return renameData(oldName, newName, type);
    }

    /**
     * @return the number of references of the method to the data set; none by default
     */
    public int renameData(String oldName, String newName, DataType type) {
        return 0;
    }

    /**
     * Computes a step for the subbasins.
     */
    @Override
    public int interpolateBasins(List<Subbasin> basins, TimeStep ts) {
        return fillSubbasins(basins, ts);
    }

    /**
     * @return 0, or the error of the step for the subbasins
     */
    public int fillSubbasins(List<Subbasin> basins, TimeStep ts) {
        return super.interpolateBasins(basins, ts);
    }

    /**
     * The units of work the method adds to a run's progress for the elements; none here.
     *
     * @param elements the basin elements of the run
     * @return the units of work
     */
    public int countRecords(List<BasinElement> elements) {
        return 0;
    }

    /**
     * @param records the records
     * @return the number of errors in the temperature components of the records
     */
    public int countWarnings(List<? extends MetRecord> records) {
        int count = 0;
        for (MetDataSource source : getSources(records)) {
            count += source.validate();
        }
        return count;
    }

    /**
     * Gives each record that lacks it a temperature component.
     *
     * @param records the records
     */
    public void refreshAll(List<? extends MetRecord> records) {
        for (MetRecord record : records) {
            if (record.getTemperatureModel() == null) {
                record.setTemperatureModel(this);
            }
        }
    }

    /**
     * Prepares the temperature components of the records for a run: their series take the run's
     * time window, output units and results.
     *
     * @param records the records
     */
    public void initializeRecords(List<? extends MetRecord> records) {
        for (MetDataSource source : getSources(records)) {
            source.setTimeWindow(getTimeWindow());
            source.updateTemperatures();
        }
    }

    /**
     * @param records records
     * @return the temperature components of the records that have one
     */
    List<MetDataSource> getSources(List<? extends MetRecord> records) {
        List<MetDataSource> sources = new ArrayList<>();
        for (MetRecord record : records) {
            MetDataSource source = record.getTemperatureModel();
            if (source != null) {
                sources.add(source);
            }
        }
        return sources;
    }

    /**
     * Reads the method's block of a meteorologic model file.
     *
     * @param lines the lines of the block
     */
    public void loadParameters(List<ParameterLine> lines) {
        readParameters(lines);
    }

    /**
     * @param lines the lines of the block; see readParametersEx
     */
    public void readParameters(List<ParameterLine> lines) {
        readParametersEx(lines);
    }

    /**
     * Reads the lines common to every method, the last modified date and time.
     *
     * @param lines the lines of the block
     */
    public void readParametersEx(List<ParameterLine> lines) {
        applyProperties(lines);
    }

    /** @param lines lines; see applyProperties */
    public void readCommon(List<ParameterLine> lines) {
        applyProperties(lines);
    }

    /** @param lines lines; see applyProperties */
    public void readCommonParameters(List<ParameterLine> lines) {
        applyProperties(lines);
    }

    /** @param lines lines; see applyProperties */
    public void readSettings(List<ParameterLine> lines) {
        applyProperties(lines);
    }

    /**
     * Writes the start of the method's block: its type and the last modified date and time.
     *
     * @param out the writer
     * @return 0
     */
    public int writeReport(PrintWriter out) {
        out.println();
        out.println("Air Temperature Method Parameters: " + getTemperatureType().toString());
        writeModifiedInfo(out);
        return 0;
    }

    /** @param parsing false while lines are read; see setNotifying */
    public void setParsing(boolean parsing) {
        setNotifying(parsing);
    }

    /** @param loading false while lines are read; see setNotifying */
    public void setLoading(boolean loading) {
        setNotifying(loading);
    }

    /** @param enabled false while lines are read; see setNotifying */
    public void setEventsEnabled(boolean enabled) {
        setNotifying(enabled);
    }

    /**
     * @param name name of a met record
     * @return the record's temperature component, or null
     */
    public MetDataSource findByName(String name) {
        MetRecord record = getModel().findBasinModel(name);
        return record == null ? null : record.getTemperatureModel();
    }

    /** @return the record's temperature component; see findByName */
    public MetDataSource getSimulation(String name) {
        return findByName(name);
    }

    /** @return the latest change of the method or the records; see computeLastModifiedTime */
    public ZonedDateTime latestTimeOf(List<? extends MetRecord> records) {
        return computeLastModifiedTime(records);
    }

    /** @return the latest change; see latestTimeOf */
    public ZonedDateTime getLatestTime(List<? extends MetRecord> records) {
        return computeLastModifiedTime(records);
    }

    /** @return the latest change; see latestTimeOf */
    public ZonedDateTime getLastTimeOf(List<? extends MetRecord> records) {
        return computeLastModifiedTime(records);
    }

    /**
     * @param records records
     * @return the records of subbasins that are not divided into cells
     */
    public List<MetRecord> filterRecords(List<? extends MetRecord> records) {
        return new ArrayList<>(filterComponents(records));
    }

    /** @return the subbasin records; see filterRecords */
    public List<MetRecord> getSubbasinRecords(List<? extends MetRecord> records) {
        return filterRecords(records);
    }

    /** @return the measure of the method */
    public Measure getMeasure() {
        return getDataSource();
    }

    /**
     * @return the basin components of a record; an empty one posts the error and throws
     */
    public List<SubbasinCell> getSubbasinComponents(MetRecord record, int errorId) {
        return getBasinsOrFail(record, errorId);
    }

    /** @return the weighted average of the values of basin components */
    public AverageResult averageValues(List<SubbasinCell> basins, double[] values) {
        return weightedAverage(basins, values);
    }

    /**
     * @return the time step in minutes of the present run, or an hour when there is none
     */
    public int getStepCount() {
        AbstractComputeRun run = getComputeRun();
        return run == null ? 60 : run.getInterval();
    }

    /**
     * @return the time window of the present run, or null when there is none
     */
    public TimeWindow getTimeWindow() {
        AbstractComputeRun run = getComputeRun();
        return run == null ? null : run.getTimeWindow();
    }

    /** @return the time window the components size their series for; see getTimeWindow */
    public TimeWindow getSourceData() {
        return getTimeWindow();
    }

    /** @return how missing values are treated, as the model says */
    public MissingData getMissingDataMethod() {
        return getModel().isMissingDataToDefault() ? MissingData.DEFAULT : MissingData.STRICT;
    }

    /** @return the settings of the present model; see getModelSettings */
    public hms.geo.ModelSettings getSettings() {
        return getModelSettings();
    }

    /** @param messages messages to post; see postMessages */
    public void reportErrors(Collection<String> messages, ErrorDestination destination) {
        postMessages(messages, destination);
    }

    /** @return the members of the group; see getVisible */
    public List<MetGroupMember> getChildren() {
        return getVisible();
    }

    /** @return the members of the group; see getVisible */
    public List<MetGroupMember> getMembers() {
        return getVisible();
    }

    /** @return the present run; see getComputeRun */
    public AbstractComputeRun getRun() {
        return getComputeRun();
    }

    /**
     * Prepares the temperature components of the model for a run: their series take the run's
     * time window and drop the values of an earlier run.
     */
    public void prepareDataSources() {
        for (MetDataSource source : getSources(getModel().getSubbasinList())) {
            source.clearCache();
            source.setTimeWindow(getTimeWindow());
        }
    }

    /** @param name the name of the method's grid; see setLabel */
    public void setDataName(String name) {
        setLabel(name);
    }

    /** @return the name of the method's grid; see getDescription */
    public String getDataName() {
        return getDescription();
    }

    /** @return the kind of data the method reads */
    public DataType getDataType() {
        return DataType.TEMPERATURE;
    }

    /** @param mode how the method's grids are timed; ignored by methods without grids */
    public void setGridMode(GridTimeMode mode) {
        // The base reads no grid.
    }

    /** @return how the values of the method's grids are timed; none by default */
    public TimeSeriesDataType getTimeSeriesDataType() {
        return TimeSeriesDataType.NONE;
    }

    /** @return the minutes the method's grids are shifted by; none by default */
    public int getTimeOffset() {
        return 0;
    }

    /** @return the start of the method's grids; null for methods without grids */
    public LocalDateTime getGridStart() {
        return null;
    }

    /**
     * Clears what the temperature components computed, before a setting they depend on changes.
     */
    public void dispose3Children() {
        for (MetDataSource source : getSources(getModel().getSubbasinList())) {
            source.clearCache();
        }
    }

    /** Tells the members that the method's data changed; see notifyDataChanged. */
    public void refreshChildren() {
        notifyDataChanged();
    }

    /** Tells the members that the method's data changed; see notifyDataChanged. */
    public void fireDataChanged() {
        notifyDataChanged();
    }

    /** Marks the method modified; see touch. */
    public void triggerSecondaryChange() {
        touch();
    }

    /**
     * @return 0 when set
     */
    public int setParameterValue(UncertaintyParameter parameter, String value) {
        return setStringValue(parameter, value);
    }

    /**
     * @return the name of the method's grid; none by default
     */
    public String getDescription() {
        return "";
    }

    /**
     * @param name the name of the method's grid; ignored by default
     */
    public void setLabel(String name) {
        // The base reads no grid.
    }

    /** @param name the name of the method's grid; see setLabel */
    public void setGridName(String name) {
        setLabel(name);
    }

    /**
     * Brings the method up to date after a model of an older version is read; nothing by default.
     */
    public void reset() {
        // default - no action
    }

    /** Applies the defaults of an older version; see reset. */
    public void applyDefaults() {
        reset();
    }

    /** @param minutes the time step; see setTimeStep */
    public void setInterval(int minutes) {
        setTimeStep(minutes);
    }

    /** @param minutes the time step; ignored by default */
    public void setTimeStep(int minutes) {
        // The base keeps no time step.
    }

    /** @param event a change of the data; ignored by default */
    public void onEvent(DataChangeSet event) {
        // The base follows no data.
    }

    /** @param index the index of a changed cell grid; ignored by default */
    public void indexChanged(int index) {
        // The base keeps no grid index.
    }

    /** Releases cached data; nothing by default. */
    public void release() {
        // The base caches nothing.
    }

    @Override
    public void dispose3() {
        release();
        super.dispose3();
    }
}
