package hms.model.forecast;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDataManager;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.ElementType;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Basin2;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ComputeMode;
import hms.model.project.ProjectBase;
import hms.model.project.ProjectListener;
import hms.model.project.ProjectObserver;
import hms.model.project.ProjectReference;
import hms.model.project.SaveStateSettings;
import hms.model.project.TimeWindow;
import hms.results.ComputeFileWriter;
import hms.results.ElementStore;
import hms.results.ForecastResults;
import hms.util.StringUtil;
import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * A project item that always computes in forecast mode. Instances are ordered and compared by name
 * through the project collator.
 */
public class ForecastAlternative extends ProjectBase implements Comparable<ForecastAlternative> {

    static final Logger LOG = Logger.getLogger(ForecastAlternative.class.getName());

    private String name;

    private String description;

    private final ReentrantLock lock = new ReentrantLock();

    private LocalDateTime timestamp;

    private final TimeWindow settings;

    private final SaveStateSettings project;

    private String alternativeId;

    private String alternativeName;

    private String basinName;

    private String basinName2;

    private String meteorologyName;

    private String runName;

    private String forecastDate;

    private LinkHandle basinLink;

    private LinkHandle meteorologyLink;

    private LinkHandle controlLink;

    private LinkHandle gridLink;

    private LinkHandle outputLink;

    private Map<CacheKey, ParameterAdjustment> adjustmentsSecondary;
    private Map<CacheKey, ParameterAdjustment> adjustmentsTertiary;
    private Map<CacheKey, ParameterAdjustment> adjustmentsQuaternary;
    private Map<CacheKey, ParameterAdjustment> reservoirAdjustments;
    private Map<CacheKey, ParameterAdjustment> adjustmentsSixth;
    private Map<CacheKey, ParameterAdjustment> adjustmentsSeventh;
    private Map<CacheKey, ParameterAdjustment> adjustmentsTenth;
    private Map<AdjustmentKind, Map<CacheKey, ParameterAdjustment>> adjustmentsByType;

    private final ReentrantLock elementLock;
    private Map<String, ReservoirGroup> modelListeners;
    private Map<String, BaseflowModel> baseflowModels;
    private Map<String, RouteGroup> fileListeners;
    private Map<EntryKey, SoilMoistureAdjustment> componentListeners;

    private List<BasinElement> elements;

    @Deprecated
    private String legacyName;

    private String dssFile;

    private String currentName;
    private boolean readOnly;
    private int position;

    private Basin2 basinReference;
    private BasinModel basinModel;
    private String outputName;
    private boolean computed;

    private ForecastInputs inputs;
    private ForecastOutputs outputs;
    private ForecastDefaults defaults;
    private ForecastLimits limits;
    final List<ForecastEvent> events;
    final List<ForecastNote> notes;
    private ForecastSummary summary;
    private ForecastStatistics statistics;
    private ForecastExport forecastExport;
    private ProjectReference projectReference;
    private final List<ProjectObserver> observers;

    private HashMap<String, ForecastResults> cache;
    /**
     * Guards both cache and currentFileAccess. Every shown read and write of either field happens
     * while holding it.
     */
    private final ReentrantLock cacheLock;
    private ComputeFileWriter currentFileAccess;
    /**
     * Written by setRunDir and setModelDir: true when the last call set a non-blank directory,
     * false when it was blank.
     */
    private boolean dirty2;
    private String modelDir;
    private String forecastFilePath;

    private void notifyNameChangedListeners(String n) {
        // Only NoOpListener instances receive the call; the caught cast failure skips every other
        // listener. Unlike the guarded notifiers, this one sends whatever isNotifying would
        // return.
        for (ProjectListener ml : copyListeners()) {
            try {
                ((NoOpListener) ml).setNote(n);
            } catch (ClassCastException ex) {
            }
        }
    }

    private void notifyDescriptionChangedListeners(String n) {
        for (ProjectListener ml : copyListeners()) {
            try {
                ((NoOpListener) ml).setUnit(n);
            } catch (ClassCastException ex) {
            }
        }
    }

    private void notifyRunNameChanged(String n) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setKey(n);
                } catch (ClassCastException ex) {
                }
            }
            // The forecast manager learns of the new run name only when notifications are on, and
            // only after the listeners have been told.
            DataStore.getInstance().getForecastManager().runNameChanged(this, n);
        }
    }

    private void notifyFileChanged(String n) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setSource(n);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyReadOnly(boolean n) {
        for (ProjectListener ml : copyListeners()) {
            try {
                ((NoOpListener) ml).setEnabled(n);
            } catch (ClassCastException ex) {
            }
        }
    }

    private void notifyPathChanged(String n) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setTarget(n);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyDirty(boolean n) {
        for (ProjectListener ml : copyListeners()) {
            try {
                ((NoOpListener) ml).setVisible(n);
            } catch (ClassCastException ex) {
            }
        }
    }

    private void notifyStatusChanged(String n) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setStatus(n);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyBusy(boolean n) {
        for (ProjectListener ml : copyListeners()) {
            try {
                ((NoOpListener) ml).setActive(n);
            } catch (ClassCastException ex) {
            }
        }
    }

    private void notifyModelChanged(String n) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setMode(n);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifySimulationValid(boolean n) {
        for (ProjectListener ml : copyListeners()) {
            try {
                ((NoOpListener) ml).setLocked(n);
            } catch (ClassCastException ex) {
            }
        }
    }

    private void notifyTitleChanged(String n) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            List<ProjectListener> list;
            // The list is copied while holding its monitor. Listeners can then be added or removed
            // during dispatch without disturbing this loop.
            synchronized (listeners) {
                list = new ArrayList<>(listeners);
            }
            list.stream()
                    .filter(NoOpListener.class::isInstance)
                    .map(NoOpListener.class::cast)
                    .forEach(x -> {
                        x.setLabel(n);
                    });
        }
    }

    protected void notifyEditable(boolean n) {
        List<ProjectListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        list.stream()
                .filter(NoOpListener.class::isInstance)
                .map(NoOpListener.class::cast)
                .forEach(x -> {
                    x.setSelected(n);
                });
    }

    private OperationViewer createDefaultListener() {
        OperationViewer viewer = new HeaderRenderer(this);
        return viewer;
    }

    private void notifyLoaded() {
        for (ProjectListener ml : copyListeners()) {
            if (ml instanceof NoOpListener) {
                NoOpListener nol = (NoOpListener) ml;
                nol.setOwner(this);
            }
        }
    }

    final void notifyInitialized() {
        for (ProjectListener ml : copyListeners()) {
            if (ml instanceof NoOpListener) {
                NoOpListener nol = (NoOpListener) ml;
                nol.setCache(this);
            }
        }
    }

    public void notifyReady() {
        for (ProjectListener ml : copyListeners()) {
            if (ml instanceof NoOpListener) {
                NoOpListener nol = (NoOpListener) ml;
                nol.setBacking(this);
            }
        }
    }

    final void notifyStarted() {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).reset();
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyElementTypeChanged(ElementType type) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setElementType(type);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyDssPathChanged(String newFile) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setPath(newFile);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    final void notifyFinished() {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).close();
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifySaved() {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).refresh();
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyDataAdded(ParameterAdjustment parameterData) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            List<ProjectListener> ml = copyListeners();
            // The name list is built once per event, and the same instance goes to every listener.
            List<String> names = collectNames(parameterData.getLabel(), parameterData.getParameter());
            for (ProjectListener ml1 : ml) {
                try {
                    NoOpListener mil = (NoOpListener) ml1;
                    mil.setPrimary(parameterData);
                    mil.setNames(names);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    protected void notifyResultChanged(ParameterAdjustment parameterData) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            List<ProjectListener> ml = copyListeners();
            List<String> names = collectNames(parameterData.getLabel(), parameterData.getParameter());
            for (ProjectListener ml1 : ml) {
                try {
                    NoOpListener mil = (NoOpListener) ml1;
                    mil.setSecondary(parameterData);
                    mil.setNames(names);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    protected void notifyAdjustmentAdded(ParameterAdjustment parameterData) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setMinimum((ParameterAdjustment) parameterData);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyResultUpdated(ParameterAdjustment parameterData) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            List<ProjectListener> ml = copyListeners();
            List<String> names = collectNames(parameterData.getLabel(), parameterData.getParameter());
            for (ProjectListener ml1 : ml) {
                try {
                    NoOpListener mil = (NoOpListener) ml1;
                    mil.setMaximum((ParameterAdjustment) parameterData);
                    mil.setNames(names);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyResultSaved(ParameterAdjustment parameterData) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            List<ProjectListener> ml = copyListeners();
            // Here the name list holds only the label, not the names gathered by collectNames.
            List<String> names = new ArrayList<>();
            names.add(parameterData.getLabel());
            for (ProjectListener ml1 : ml) {
                try {
                    NoOpListener mil = (NoOpListener) ml1;
                    mil.setDefault((ParameterAdjustment) parameterData);
                    mil.setNames(names);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    protected void notifyResultRemoved(ParameterAdjustment parameterData) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            List<ProjectListener> ml = copyListeners();
            List<String> names = new ArrayList<>();
            names.add(parameterData.getLabel());
            for (ProjectListener ml1 : ml) {
                try {
                    NoOpListener mil = (NoOpListener) ml1;
                    mil.setOffset(parameterData);
                    mil.setNames(names);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    protected void notifyDataChanged(ParameterAdjustment parameterData) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setScale((ParameterAdjustment) parameterData);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyResultLoaded(ParameterAdjustment parameterData) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            List<ProjectListener> ml = copyListeners();
            List<String> names = new ArrayList<>();
            names.add(parameterData.getLabel());
            for (ProjectListener ml1 : ml) {
                try {
                    NoOpListener mil = (NoOpListener) ml1;
                    mil.setThreshold((ParameterAdjustment) parameterData);
                    mil.setNames(names);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyResultAdded(BaseflowModel data) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setRange(data);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyLabelChanged(String newLabel) {
        for (ProjectListener ml : copyListeners()) {
            try {
                ((NoOpListener) ml).setDescription(newLabel);
            } catch (ClassCastException ex) {
            }
        }
    }

    private void notifyUnitsChanged(String newUnits) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setUrl(newUnits);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyListAdded(SoilMoistureAdjustment group) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setRecord(group);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyListRemoved(SoilMoistureAdjustment group) {
        for (ProjectListener ml : copyListeners()) {
            try {
                ((NoOpListener) ml).addRecord(group);
            } catch (ClassCastException ex) {
            }
        }
    }

    private void notifyListChanged(SoilMoistureAdjustment group) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).removeRecord(group);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifySubbasinAdded(RouteGroup group) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setEntry(group);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyTypeChanged(String name) {
        for (ProjectListener ml : copyListeners()) {
            try {
                ((NoOpListener) ml).setFilter(name);
            } catch (ClassCastException ex) {
            }
        }
    }

    private void notifyOwnerChanged(String name) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setCategory(name);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyComponentChanged(ComputeSettings options) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setSettings(options);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyGageAdded(ReservoirGroup group) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setOptions(group);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    private void notifyNoteChanged(String note) {
        for (ProjectListener ml : copyListeners()) {
            try {
                ((NoOpListener) ml).setFormat(note);
            } catch (ClassCastException ex) {
            }
        }
    }

    private void notifyIdChanged(String id) {
        ZonedDateTime after = null;
        if (isNotifying(after)) {
            for (ProjectListener ml : copyListeners()) {
                try {
                    ((NoOpListener) ml).setIdentifier(id);
                } catch (ClassCastException ex) {
                }
            }
        }
    }

    /**
     * The edit flag goes to NoOpListeners without checking isNotifying, so it is sent on every
     * call.
     */
    public void setAllowEdits(boolean value) {
        for (ProjectListener ml : copyListeners()) {
            try {
                ((NoOpListener) ml).setFlag(value);
            } catch (ClassCastException ex) {
            }
        }
    }

    @Override
    public String getRunName() {
        // The run name reported is the basin model name.
        return this.getBasinModelName();
    }

    @Override
    public String getRunDescription() {
        // The run description reported is the meteorology model name.
        return this.getMetModelName();
    }

    @Override
    public synchronized void setDssFilePath(String file) {
        // A path that matches the current one, ignoring case, changes nothing and sends no notice.
        if (dssFile != null && dssFile.equalsIgnoreCase(file)) {
            return;
        } else if (forecastFilePath.equals(file)) {
            return;
        }
        String truncatedFile = StringUtil.resolvePath(file);
        // java.io.File reports a path that does not exist as neither readable nor writable, so a
        // file not yet created also falls back to the default name below.
        File f = new File(truncatedFile);
        // fall back to the default file name when the requested file is not accessible
        if (!f.canRead() || !f.canWrite()) {
            file = dssFileName(this.name);
        }
        this.dssFile = file;
        // A missing DSS file gets a manager opened and closed on it before the new path is
        // announced.
        if (!HecDSSFileAccess.doesDSSFileExist(this.dssFile)) {
            HecDataManager dssFile = new HecDataManager(this.dssFile);
            dssFile.close();
        }
        // Earlier results belong to the old file, so the last-executed record is cleared before
        // listeners hear of the change.
        this.clearLastExecuted();
        this.notifyDssPathChanged(this.dssFile);
    }

    public synchronized void setRunDir(String workingDir) {
        // workingDir must not be null. A blank value clears the directory and resets dirty2.
        // setModelDir also writes that flag, so it reflects whichever setter ran last.
        if (workingDir.isBlank()) {
            this.forecastFilePath = "";
            dirty2 = false;
        }
        else {
            this.forecastFilePath = workingDir;
            dirty2 = true;
        }
    }

    public synchronized void setModelDir(String modelDir) {
        // modelDir must not be null. A blank value stores an empty string and resets dirty2, the
        // same flag setRunDir writes.
        if (modelDir.isBlank()) {
            this.modelDir = "";
            dirty2 = false;
        } else {
            this.modelDir = modelDir;
            dirty2 = true;
        }
    }

    @Deprecated
    public synchronized void setLegacyDssPath(String dsspath) {
        if (legacyName != null && legacyName.equalsIgnoreCase(dsspath)) {
            return;
        }
        String resolvedPath = StringUtil.resolvePath(dsspath);
        // A path that resolves to null or empty falls back to the default legacy name. So does a
        // path that cannot be both read and written.
        if (resolvedPath == null || resolvedPath.length() < 1) {
            dsspath = legacyDssFileName(null);
        } else {
            File f = new File(resolvedPath);
            if (!f.canRead() || !f.canWrite()) {
                dsspath = legacyDssFileName(null);
            }
        }
        this.legacyName = dsspath;
        // The DSS existence check and the manager are skipped when the resulting name is empty.
        if (this.legacyName.length() > 0) {
            if (!HecDSSFileAccess.doesDSSFileExist(this.legacyName)) {
                HecDataManager dssFile = new HecDataManager(this.legacyName);
                dssFile.close();
                dssFile = null;
            }
        }
    }

    @Override
    public SaveStateSettings getSaveStateSettings() {
        return this.project;
    }

    @Override
    public TimeWindow getTimeWindow() {
        return this.settings;
    }

    @Override
    public ComputeMode getComputeMode() {
        return ComputeMode.FORECAST;
    }

    @Override
    public ParameterValue getParameterValue() {
        // A new value is built on each call, so callers never share one instance.
        ParameterValue data = new ParameterValue();
        data.set(1.0, 0);
        return data;
    }

    @Override
    public boolean isEditable() {
        // A forecast alternative always reports itself as not editable, and isBusy always reports
        // it as not busy.
        return false;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    public List<String> getDataPathList() {
        List<String> paths = null;
        // currentName must not be null here. When it is empty, the method returns null rather than
        // an empty list.
        if (this.getCurrentName().length() > 0) {
            paths = StringUtil.listPaths(DataPaths.getProjectDirectory(), this.getCurrentName());
        }
        return paths;
    }

    public String getCurrentName() {
        return currentName;
    }

    public void setDataDir(String dataDir) {
        if (this.currentName != null && dataDir != null) {
            // A name the collator treats as equal to the current one leaves the stored value
            // unchanged.
            if (DataPaths.getCollator().equals(this.currentName, dataDir)) {
                return;
            }
        }
        this.currentName = dataDir;
    }

    @Override
    public String getLogFileName() {
        // A null name is normalised to empty so the length checks below cannot fail.
        if (this.currentName == null) {
            this.currentName = "";
        }
        String mdir = this.getName();
        String logFileName = this.getCurrentName();
        // With no stored log name, one is derived from the alternative name. When that name is
        // empty too, an empty string is returned and no file is touched.
        if (logFileName.length() == 0) {
            if (mdir.length() == 0) {
                return logFileName;
            }
            logFileName = StringUtil.withExtension(mdir, ".log");
        }
        mdir = StringUtil.joinPath(DataPaths.getProjectDirectory(), logFileName);
        File file = new File(mdir);
        // Creating the file here lets the read and write check below test a real file.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                // A failed create is reported with code 15000, but the method goes on and still
                // returns the name.
                Object[] arguments = new Object[]{logFileName};
                ErrorProcessor.notifyError(15000, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }
        if (!file.canWrite() || !file.canRead()) {
            // A file that cannot be both read and written is reported with code 15001. The name is
            // kept regardless.
            Object[] arguments = new Object[]{logFileName};
            ErrorProcessor.notifyError(15001, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        // Storing the name means later calls reuse it instead of deriving it again from the
        // alternative name. This is true even after an error was reported above.
        this.currentName = logFileName;
        return logFileName;
    }

    @Override
    public boolean isSaveStateAtEndOfRun() {
        return this.getSaveStateSettings().isSaveStateAtEndOfRun();
    }

    @Override
    public String getSaveStateName() {
        return this.getSaveStateSettings().getSaveStateName();
    }

    public void setSaveStateName(String saveStateName) {
        this.getSaveStateSettings().setSaveStateName(saveStateName);
    }

    @Override
    public String getSaveStateDescription() {
        return this.getSaveStateSettings().getSaveStateDescription();
    }

    public void setSaveStateDescription(String saveStateDescription) {
        this.getSaveStateSettings().setSaveStateDescription(saveStateDescription);
    }

    @Override
    public String getStartStateName() {
        return this.getSaveStateSettings().getStartStateName();
    }

    public void setStartStateName(String startStateName) {
        this.getSaveStateSettings().setStartStateName(startStateName);
    }

    @Override
    public boolean isUseFlowRatioForSubbasins() {
        return this.getSaveStateSettings().isUseFlowRatioForSubbasins();
    }

    @Override
    public LocalDateTime getSaveStateDateTime() {
        return this.getSaveStateSettings().getSaveStateDateTime();
    }

    private void setSaveStateDate(String saveDate) {
        this.getSaveStateSettings().setSaveStateDate(saveDate);
    }

    private void setSaveStateTime(String saveTime) {
        this.getSaveStateSettings().setSaveStateTime(saveTime);
    }

    @Override
    public hms.model.project.ModelFlag getSaveStateType() {
        return this.getSaveStateSettings().getSaveStateType();
    }

    private void setSaveStateType(hms.model.project.ModelFlag markValue) {
        this.getSaveStateSettings().setSaveStateType(markValue);
    }

    @Override
    public int compareTo(ForecastAlternative o) {
        String n = this.getName();
        String o1 = o.getName();
        return DataPaths.getCollator().compare(n, o1);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        try {
            ForecastAlternative frun = (ForecastAlternative) o;
            // Equality uses the same collator as compareTo, so the two agree on which names match.
            // Any object that is not a ForecastAlternative is unequal through the caught cast.
            return DataPaths.getCollator().equals(name, frun.name);
        } catch (ClassCastException ex) {
            return false;
        }
    }

    /**
     * The old link is disposed first. If the name is empty, or no element of that name is found in
     * the basin copy, the link stays null.
     */
    private void refreshBasinLink() {
        if (basinLink != null) {
            basinLink.dispose();
            basinLink = null;
        }
        String string = getBasinLinkName();
        if (string != null) {
            if (string.length() > 0) {
                BasinModel basin = getBasinCopy();
                Basin element = basin.getBasin(string);
                if (element != null) {
                    basinLink = new LinkHandle(element, this);
                }
            }
        }
    }

    private void clearBasinLink() {
        if (basinLink != null) {
            basinLink.dispose();
            basinLink = null;
        }
    }

    private void refreshMeteorologyLink() {
        if (meteorologyLink != null) {
            meteorologyLink.dispose();
            meteorologyLink = null;
        }
        String string = getMeteorologyLinkName();
        if (string != null) {
            if (string.length() > 0) {
                BasinModel basin = getBasinCopy();
                Basin element = basin.getBasin(string);
                if (element != null) {
                    meteorologyLink = new LinkHandle(element, this);
                }
            }
        }
    }

    private void clearMeteorologyLink() {
        if (meteorologyLink != null) {
            meteorologyLink.dispose();
            meteorologyLink = null;
        }
    }

    private void refreshControlLink() {
        if (controlLink != null) {
            controlLink.dispose();
            controlLink = null;
        }
        // This link follows the baseflow zone rather than a link name.
        String string = getBaseflowZone();
        if (string != null) {
            if (string.length() > 0) {
                BasinModel basin = getBasinCopy();
                Basin element = basin.getBasin(string);
                if (element != null) {
                    controlLink = new LinkHandle(element, this);
                }
            }
        }
    }

    private void clearControlLink() {
        if (controlLink != null) {
            controlLink.dispose();
            controlLink = null;
        }
    }

    private void refreshGridLink() {
        if (gridLink != null) {
            gridLink.dispose();
            gridLink = null;
        }
        String string = getGridLinkName();
        if (string != null) {
            if (string.length() > 0) {
                BasinModel basin = getBasinCopy();
                Basin element = basin.getBasin(string);
                if (element != null) {
                    gridLink = new LinkHandle(element, this);
                }
            }
        }
    }

    private void clearGridLink() {
        if (gridLink != null) {
            gridLink.dispose();
            gridLink = null;
        }
    }

    private void refreshOutputLink() {
        if (outputLink != null) {
            outputLink.dispose();
            outputLink = null;
        }
        String string = getOutputLinkName();
        if (string != null) {
            if (string.length() > 0) {
                BasinModel basin = getBasinCopy();
                Basin element = basin.getBasin(string);
                if (element != null) {
                    outputLink = new LinkHandle(element, this);
                }
            }
        }
    }

    private void clearOutputLink() {
        if (outputLink != null) {
            outputLink.dispose();
            outputLink = null;
        }
    }

    @Override
    public ElementStore getElementStore() {
        // The store name is fetched on every call, so a changed name switches to its own cached
        // store instead of reusing the old one.
        String storeName = this.getStoreName();
        return this.getElementStoreFor(storeName);
    }

    public ElementStore getElementStoreFor(String storeName) {
        this.cacheLock.lock();
        ElementStore cell;
        try {
            // The cache is created on first use under the lock. Each store name maps to exactly
            // one ForecastResults, so repeated lookups for a name return the same object.
            if (this.cache == null) {
                this.cache = new HashMap<>();
            }
            ForecastResults result = this.cache.get(storeName);
            if (result == null) {
                result = new ForecastResults(this, storeName);
                this.cache.put(storeName, result);
            }
            cell = result;
        } finally {
            this.cacheLock.unlock();
        }
        return cell;
    }

    @Override
    public boolean isReadOnly() {
        return this.readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        // The alternative is marked modified on every call, even when the value does not change.
        this.readOnly = readOnly;
        this.markModified();
    }

    @Override
    public ComputeFileWriter createFileWriter(AbstractComputeRun job) {
        this.cacheLock.lock();
        try {
            // Each call replaces the current writer, so a later getFileWriter returns this one and
            // not any earlier writer.
            this.currentFileAccess = new ComputeFileWriter(this, job);
            return this.currentFileAccess;
        }
        finally {
            this.cacheLock.unlock();
        }
    }

    @Override
    public ComputeFileWriter getFileWriter(AbstractComputeRun job) {
        this.cacheLock.lock();
        try {
            if (this.currentFileAccess == null) {
                // The lock is reentrant, so calling createFileWriter while it is already held does
                // not deadlock. The writer is built once here and then reused until
                // createFileWriter is called directly again.
                this.currentFileAccess = this.createFileWriter(job);
            }
            return this.currentFileAccess;
        }
        finally {
            this.cacheLock.unlock();
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
