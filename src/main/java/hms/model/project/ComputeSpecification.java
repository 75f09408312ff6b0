package hms.model.project;

import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.results.ComputeFileWriter;
import hms.results.ElementStore;
import hms.results.cache.TimeSeriesResultsManager;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * What a compute run needs to know about the compute it carries out: the simulation run or
 * analysis that names the models, the time window, the state to start from and to save, the
 * ratio or limits applied to the basin, and where results go. ProjectBase implements it for every
 * kind of compute; the derived answers below follow from the few values that each kind supplies.
 */
public interface ComputeSpecification {

    /**
     * Creates the parameter of a compute specification that a stored code names.
     *
     * @param code stored parameter name
     * @return the parameter, or null when the code names none
     */
    static Parameter<?> createParameter(String code) {
        for (ComputeSpecParameter option : ComputeSpecParameter.values()) {
            if (option.getInternalName().equalsIgnoreCase(code) || option.name().equalsIgnoreCase(code)) {
                return new hms.model.UncertaintyParameter(option, new ParameterValue());
            }
        }
        return null;
    }

    /**
     * @return the name of the compute
     */
    String getName();

    /**
     * @return the description of the compute
     */
    String getDescription();

    /**
     * @return the kind of compute
     */
    ComputeType getComputeType();

    /**
     * @return the time window of the compute
     */
    TimeWindow getTimeWindow();

    /**
     * @return the name of the basin model that the compute uses
     */
    String getBasinName();

    /**
     * Points the compute at another basin model.
     *
     * @param name basin model name
     */
    void setBasinName(String name);

    /**
     * @return the name of the meteorologic model that the compute uses
     */
    String getMetName();

    /**
     * @return the file that receives the compute's results
     */
    String getDssFileName();

    /**
     * @return the data variant and output part that the compute writes under
     */
    RunVariant getRunVariant();

    /**
     * @return the ratio and the save and start states of the compute
     */
    SaveStateSettings getSettings();

    /**
     * @return the file that receives the compute's results writer
     */
    TimeSeriesResultsManager<?> getResultWriter();

    /**
     * @return every data object that the compute's spatial results hold
     */
    Collection<SpatialVariable> getAllDataObjects();

    /**
     * Records the end of the last computed period as the compute's execution time.
     *
     * @param time end of the last computed period
     */
    void setLastTime(ZonedDateTime time);

    /**
     * @return the time the compute was last executed
     */
    ZonedDateTime getLastExecuted();

    /**
     * Writes the spatial results of the whole time window to a directory.
     *
     * @param path target directory
     * @param variables the variables to write
     */
    void exportSpatialResults(String path, Set<SpatialVariableType> variables);

    /**
     * Releases listeners and resources that the compute holds.
     */
    void dispose();

    /**
     * @return the name the compute's results are listed under; see getName
     */
    default String getRunName() {
        return getName();
    }

    /**
     * @return the name shown for the compute
     */
    default String getDisplayName() {
        return getName();
    }

    /**
     * @return the identification written into messages and state files
     */
    default String getRunId() {
        return getName();
    }

    /**
     * @return the key of the compute's results, the file they are written to
     */
    default String getKey() {
        return getDssFileName();
    }

    /**
     * @return the name the results stores keep the compute's results under, its name
     */
    default String getProjectKey() {
        return getName();
    }

    /**
     * @return the key the graphs look the compute's results up by in the results stores; see
     *         getProjectKey
     */
    default String getDataFilePath() {
        return getProjectKey();
    }

    /**
     * @return the name of the compute; see getName
     */
    default String getProjectName() {
        return getName();
    }

    /**
     * @return the compute itself, as the forecast whose results a writer names
     */
    default ComputeSpecification getForecast() {
        return this;
    }

    /**
     * @return the key of the compute's data paths; see getKey
     */
    default String getPathKey() {
        return getKey();
    }

    /**
     * @return which result records the compute lists
     */
    default OutputControl getResultsKey() {
        return OutputControl.ALL;
    }

    /**
     * @return the kind of compute; see getComputeType
     */
    default ComputeType computeType() {
        return getComputeType();
    }

    /**
     * @return the kind of compute; see getComputeType
     */
    default ComputeType getType() {
        return getComputeType();
    }

    /**
     * @return the meteorologic model name; see getMetName
     */
    default String getModelName() {
        return getMetName();
    }

    /**
     * @return the directory that holds the compute's results file
     */
    default String getModelDirectory() {
        String file = getDssFileName();
        return file == null ? null : new File(file).getAbsoluteFile().getParent();
    }

    /**
     * @return the name of the data variant whose records the compute reads
     */
    default String getDataVariantName() {
        RunVariant variant = getRunVariant();
        return variant == null ? "" : variant.getDataVariantName();
    }

    /**
     * @return the data variant name; see getDataVariantName
     */
    default String getDataSetName() {
        return getDataVariantName();
    }

    /**
     * @return the data variant name; see getDataVariantName
     */
    default String getVariantKey() {
        return getDataVariantName();
    }

    /**
     * @return the F part of the result records
     */
    default String getOutputFPart() {
        RunVariant variant = getRunVariant();
        return variant == null ? "" : variant.getOutputFPart();
    }

    /**
     * @return the F part of the result records; see getOutputFPart
     */
    default String getFPart() {
        return getOutputFPart();
    }

    /**
     * @return the time the results were computed for
     */
    default ZonedDateTime getExecutionDateTime() {
        RunVariant variant = getRunVariant();
        return variant == null ? null : variant.getExecutionDateTime();
    }

    /**
     * @param time the time the results are computed for; null clears it
     */
    default void setExecutionDateTime(ZonedDateTime time) {
        RunVariant variant = getRunVariant();
        if (variant != null) {
            variant.setExecutionDateTime(time);
        }
    }

    /**
     * @return the compute log file, relative to the project directory
     */
    default String getOutputFileName() {
        return getName() + ".out";
    }

    /**
     * @return the start of the time window
     */
    default LocalDateTime getStartTime() {
        return getTimeWindow().getStart();
    }

    /**
     * @return the time step of the time window, in minutes
     */
    default int getTimeInterval() {
        return getTimeWindow().getInterval();
    }

    /**
     * @return a control specification holding the compute's time window
     */
    default TimingControl getControlSpec() {
        TimeWindow window = getTimeWindow();
        TimingControl control = new TimingControl(getName(), window.getTimeZone());
        control.setStartDateTime(window.getStart());
        control.setEndDateTime(window.getEnd());
        control.setTimeInterval(window.getInterval());
        return control;
    }

    /**
     * @return the control specification; see getControlSpec
     */
    default TimingControl getControlSpecification() {
        return getControlSpec();
    }

    /**
     * @return the results manager that decides which series the methods' buffers write during
     *         the compute; see getResultWriter
     */
    default TimeSeriesResultsManager<?> getSeriesSpec() {
        return getResultWriter();
    }

    /**
     * @return the unit system of the compute's results, 0 when the models decide
     */
    default int getUnitSystem() {
        return 0;
    }

    /**
     * @return the ratio type, the scaling or the limits of the compute
     */
    default ComputeMode getComputeMode() {
        SaveStateSettings settings = getSettings();
        return settings == null ? ComputeMode.DEFAULT : settings.getRatioType();
    }

    /**
     * @return the compute mode; see getComputeMode
     */
    default ComputeMode getMode() {
        return getComputeMode();
    }

    /**
     * @return the ratio applied to the basin
     */
    default ParameterValue getRatio() {
        SaveStateSettings settings = getSettings();
        return settings == null ? new ParameterValue() : settings.getRatio();
    }

    /**
     * @return the factor or limit of a scaled or limited compute; the ratio
     */
    default ParameterValue getParameter() {
        return getRatio();
    }

    /**
     * @return the threshold of a threshold compute; the ratio
     */
    default ParameterValue getThreshold() {
        return getRatio();
    }

    /**
     * @return true when a limited compute applies a minimum
     */
    default boolean isMinimumEnabled() {
        return false;
    }

    /**
     * @return true when a limited compute applies a maximum
     */
    default boolean isMaximumEnabled() {
        return false;
    }

    /**
     * @return true when a threshold compute limits the primary results
     */
    default boolean isPrimaryLimitEnabled() {
        return false;
    }

    /**
     * @return true when a threshold compute limits the secondary results
     */
    default boolean isSecondaryLimitEnabled() {
        return false;
    }

    /**
     * @return true when the flow ratio applies to subbasins
     */
    default boolean isUseFlowRatioForSubbasins() {
        SaveStateSettings settings = getSettings();
        return settings != null && settings.isUseFlowRatioForSubbasins();
    }

    /**
     * @return true when the flow ratio applies to sources
     */
    default boolean isUseFlowRatioForSources() {
        SaveStateSettings settings = getSettings();
        return settings != null && settings.isUseFlowRatioForSources();
    }

    /**
     * @return true when the ratio scales precipitation
     */
    default boolean isPrecipRatioUsed() {
        return getComputeMode().equals(ComputeMode.PRECIP_RATIO) || getComputeMode().equals(ComputeMode.RATIO) && !isFlowRatioUsed();
    }

    /**
     * @return true when the ratio scales flows
     */
    default boolean isFlowRatioUsed() {
        return getComputeMode().equals(ComputeMode.FLOW_RATIO) || isUseFlowRatioForSubbasins() || isUseFlowRatioForSources();
    }

    /**
     * @return the save and start state options of the compute
     */
    default SaveStateSettings getStateOptions() {
        SaveStateSettings settings = getSettings();
        return settings == null ? new SaveStateSettings() : settings;
    }

    /**
     * @return true when the compute starts from a saved state
     */
    default boolean hasStartState() {
        return getStateOptions().hasStartState();
    }

    /**
     * @return the name of the state the compute starts from
     */
    default String getStartStateName() {
        return getStateOptions().getStartStateName();
    }

    /**
     * @return true when the compute saves its state
     */
    default boolean hasSaveState() {
        return getStateOptions().hasSaveState();
    }

    /**
     * @return when the compute saves its state
     */
    default SaveStateType getSaveStateType() {
        return getStateOptions().getSaveStateType();
    }

    /**
     * @return the name of the state the compute saves
     */
    default String getSaveStateName() {
        return getStateOptions().getSaveStateName();
    }

    /**
     * @return the description of the state the compute saves
     */
    default String getSaveStateDescription() {
        return getStateOptions().getSaveStateDescription();
    }

    /**
     * @return the time the state is saved at: the set time, the end of the window when saved at
     *         the end, otherwise null
     */
    default LocalDateTime getSaveStateDateTime() {
        if (getSaveStateType().equals(SaveStateType.AT_END_TIME)) {
            return getTimeWindow().getEnd();
        }
        return getStateOptions().getSaveStateDateTime();
    }

    /**
     * @return true when the compute starts from a saved state; see hasStartState
     */
    default boolean isStartFromState() {
        return hasStartState();
    }

    /**
     * @return true when the compute starts from a saved state; see hasStartState
     */
    default boolean isStartFromSnapshot() {
        return hasStartState();
    }

    /**
     * @return true when the compute starts from a saved state; see hasStartState
     */
    default boolean hasSnapshot() {
        return hasStartState();
    }

    /**
     * @return the state the compute starts from; see getStartStateName
     */
    default String getSnapshotRef() {
        return getStartStateName();
    }

    /**
     * @return true when the compute saves its state; see hasSaveState
     */
    default boolean isSaveState() {
        return hasSaveState();
    }

    /**
     * @return true when the compute saves its state; see hasSaveState
     */
    default boolean isSaveSnapshot() {
        return hasSaveState();
    }

    /**
     * @return the state the compute saves; see getSaveStateName
     */
    default String getSnapshotName() {
        return getSaveStateName();
    }

    /**
     * @return the state the compute saves; see getSaveStateName
     */
    default String getSaveSnapshotName() {
        return getSaveStateName();
    }

    /**
     * @return the time the state is saved at; see getSaveStateDateTime
     */
    default LocalDateTime getSaveStateTime() {
        return getSaveStateDateTime();
    }

    /**
     * @return the time the state is saved at; see getSaveStateDateTime
     */
    default LocalDateTime getSaveSnapshotTime() {
        return getSaveStateDateTime();
    }

    /**
     * @return when the compute saves its state; see getSaveStateType
     */
    default SaveStateType getSaveSnapshotOption() {
        return getSaveStateType();
    }

    /**
     * @return true when the compute writes spatial results
     */
    default boolean requiresResults() {
        return false;
    }

    /**
     * @return true when the compute is stale without its output file
     */
    default boolean requiresOutputFile() {
        return false;
    }

    /**
     * @return the variables that the compute writes as spatial results
     */
    default Collection<SpatialVariable> getSpatialVariables() {
        return List.of();
    }

    /**
     * @return the interval of the spatial results, in minutes
     */
    default int getWriteInterval() {
        return getTimeInterval();
    }

    /**
     * @param run the compute run that writes
     * @return a writer of the compute's spatial results
     */
    default ComputeFileWriter createWriter(AbstractComputeRun run) {
        return null;
    }

    /**
     * @param run the compute run that writes
     * @return a recorder of the compute's spatial results; see createWriter
     */
    default ComputeFileWriter createRecorder(AbstractComputeRun run) {
        return createWriter(run);
    }

    /**
     * @param run the compute run that writes, or null when only the file is wanted
     * @return the writer of the compute's spatial results, which names their file
     */
    default ComputeFileWriter specificationFor(AbstractComputeRun run) {
        return createRecorder(run);
    }

    /**
     * @return the writer of the compute's spatial results, once created
     */
    default ComputeFileWriter getFileWriter() {
        return null;
    }

    /**
     * @return the store of the compute's element results
     */
    default ElementStore getElementStore() {
        return null;
    }

    /**
     * @return the store of the compute's element results; see getElementStore
     */
    default ElementStore getResultStore() {
        return getElementStore();
    }

    /**
     * Releases the models that the compute holds.
     */
    default void unlinkModels() {
    }

    /**
     * Releases everything the compute holds; see dispose.
     */
    default void releaseReferences() {
        dispose();
    }
}
