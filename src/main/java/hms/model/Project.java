package hms.model;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.analysis.DepthAreaAnalysisManager;
import hms.model.basin.BasinProxy;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.gage.SeriesRecord;
import hms.model.ensemble.EnsembleAnalysisStore;
import hms.model.forecast.ForecastManager;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.met.MetFile;
import hms.model.optimization.OptimizationManager;
import hms.model.project.ComputeSpecification;
import hms.model.project.ControlInfo;
import hms.model.project.ForecastSource;
import hms.model.project.ModelNames;
import hms.model.project.ProjectFile;
import hms.model.project.ProjectOptions;
import hms.model.project.RunManager;
import hms.model.project.SimulationRun;
import hms.model.project.SnapshotAlbum;
import hms.model.project.TimingControl;
import hms.model.sampling.UncertaintyAnalysisManager;
import hms.model.text.HmsTextFiles;
import hms.model.text.TextSection;
import hms.results.ComputeFileWriter;
import hms.results.RunResultsWriter;
import hms.util.DateTimes;
import hms.util.FileCopyTask;
import hms.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * An open project: the basin models, meteorologic models and control specifications named in its
 * .hms file, the simulation runs of its .run file, its snapshot album and the managers of its
 * analyses and forecasts, together with the lock that keeps a second program from opening it.
 *
 * <p>The .hms file starts with a "Project:" block holding the description, the program version
 * that saved it, the file separator and the project's DSS file, then lists one block for each
 * component with its file, which lies in the project directory. While a project is open it is the
 * one that DataStore hands to the rest of the program.
 */
public class Project extends ModelBase {

    private static final Logger LOGGER = Logger.getLogger(Project.class.getName());

    private String projectFileName;
    private String directory;
    private String pendingProjectFileName;
    private String dssFileName;
    private TimeZone timeZone;
    private final ProjectOptions options;
    private final HashMap<String, String> globalData;

    private final List<BasinProxy> basins = new ArrayList<>();
    private final List<MetFile> mets = new ArrayList<>();
    private final List<ControlInfo> controls = new ArrayList<>();
    private TimingControl control;
    /**
     * The control specifications read or made besides the open one, by file name, so that the
     * edits made to them are found again and saved with the project.
     */
    private final Map<String, TimingControl> keptControls = new ConcurrentHashMap<>();

    private final RunManager runManager;
    private SnapshotAlbum album;
    private ForecastManager forecastManager;
    private OptimizationManager optimizationManager;
    private UncertaintyAnalysisManager monteCarloManager;
    private FrequencyAnalysisManager frequencyAnalysisManager;
    private EnsembleAnalysisStore ensembleAnalysisManager;
    private DepthAreaAnalysisManager depthAreaAnalysisManager;

    private RandomAccessFile lockAccess;
    private FileLock fileLock;
    private String lockedFileName;
    private volatile boolean updating;

    /** Set once the project's files are deleted, so that closing it writes none of them again. */
    private boolean filesDeleted;
    private final List<ProjectChangeObserver> changeObservers = new ArrayList<>();

    /**
     * Opens the project stored in a project file, or starts a new one when the file does not
     * exist yet. The project becomes the open project of DataStore before its components are read,
     * since they find their files through it.
     *
     * @param title project name
     * @param projectFileName path of the .hms file
     * @param description project description, used for a new project
     * @param projectOptions options of the project, null for the defaults
     * @param globalDataMap values that data files already created in this session use
     */
    public Project(String title, String projectFileName, String description, ProjectOptions projectOptions,
                   HashMap<String, String> globalDataMap) {
        super(title);
        this.description = description == null ? "" : description;
        this.projectFileName = projectFileName;
        this.directory = StringUtil.parentDirectory(projectFileName);
        this.options = projectOptions == null ? new ProjectOptions() : projectOptions;
        this.globalData = globalDataMap == null ? new HashMap<>() : globalDataMap;
        this.dssFileName = StringUtil.joinPath(directory, StringUtil.withSuffix(title, ".dss"));
        this.timeZone = TimeZone.getDefault();
        this.runManager = new RunManager(this);
        DataStore.setProject(this);
        if (new File(projectFileName).exists()) {
            readProjectFile();
        }
        setAcceptModelModified(true);
    }

    /**
     * Copies a project into a new directory under a new name: the component files and the run file
     * are copied and the copy is opened from them. The source stays open until the caller closes
     * it.
     *
     * @param source the project to copy
     * @param name name of the copy
     * @param directory directory of the copy
     * @param description description of the copy; an empty one keeps the source's
     */
    public Project(Project source, String name, String directory, String description) {
        super(name);
        source.saveAll();
        this.directory = directory;
        this.projectFileName = StringUtil.joinPath(directory, StringUtil.appendExtension(name, ".hms"));
        this.description = description == null || description.isEmpty() ? source.description() : description;
        this.options = source.getOptions();
        this.globalData = new HashMap<>();
        this.dssFileName = StringUtil.joinPath(directory, StringUtil.withSuffix(name, ".dss"));
        this.timeZone = source.projectTimeZone();
        this.runManager = new RunManager(this);
        for (String path : source.componentFiles()) {
            copyInto(path, directory);
        }
        copyFile(source.runFileName(), StringUtil.joinPath(directory, StringUtil.withSuffix(name, ".run")));
        // The gages, grids and paired data are read again from the copy's own files as it opens.
        for (String extension : List.of(".gage", ".grid", ".pdata")) {
            copyFile(StringUtil.joinPath(source.directory, StringUtil.withSuffix(source.name(), extension)),
                    StringUtil.joinPath(directory, StringUtil.withSuffix(name, extension)));
        }
        source.writeProjectFile(projectFileName, name, this.description, dssFileName);
        DataStore.setProject(this);
        readProjectFile();
        modelModified();
    }

    // ------------------------------------------------------------------------
    // Reading and writing the project file
    // ------------------------------------------------------------------------

    /**
     * Reads the header and the component entries of the project file, then the runs of the run
     * file. Components are not loaded; each loads its file when first acquired.
     */
    private void readProjectFile() {
        List<TextSection> sections = HmsTextFiles.readSections(projectFileName);
        if (!sections.isEmpty() && sections.get(0).getName().equalsIgnoreCase("Project")) {
            TextSection header = sections.get(0);
            String text = header.get("Description");
            if (text != null) {
                description = text;
            }
            text = header.get("Version");
            if (text != null) {
                setSavedModelVersion(text);
            }
            text = header.get("Filepath Separator");
            if (text != null) {
                setSavedFilepathSeparator(text);
            }
            text = header.get("Time Zone ID");
            if (text != null && !text.isEmpty()) {
                timeZone = TimeZone.getTimeZone(text);
            }
        }
        ProjectFile file = new ProjectFile(name(), description, directory);
        String dss = file.getDssFileName();
        if (dss != null && !dss.isEmpty()) {
            dssFileName = StringUtil.resolvePath(directory, dss);
        }
        for (ControlInfo info : file.getBasinEntries()) {
            basins.add(new BasinProxy(info.getName(), info.getDescription(), directory, info.getFileName(),
                    info.getLastModifiedDate(), info.getLastModifiedTime()));
        }
        for (ControlInfo info : file.getPrecipEntries()) {
            mets.add(new MetFile(info.getName(), info.getDescription(), "", info.getFileName(),
                    info.getLastModifiedDate(), info.getLastModifiedTime()));
        }
        controls.addAll(file.getControlEntries());
        for (SimulationRun run : file.getRuns()) {
            runManager.addRun(run);
        }
    }

    /**
     * Writes the project file: the header, then every meteorologic model, basin model and control
     * specification.
     *
     * @return 0 when written, -1 when the file could not be written
     */
    public int saveProject() {
        return writeProjectFile(projectFileName, name(), description(), dssFileName);
    }

    /**
     * Writes a project file with the given header values and this project's components.
     */
    private int writeProjectFile(String path, String title, String text, String dss) {
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (PrintWriter writer = HmsTextFiles.openPrintWriter(file)) {
            writer.println("Project: " + title);
            writer.println("     Description: " + text);
            writer.println("     Version: " + AppVersion.getVersionString(3));
            writer.println("     Filepath Separator: " + File.separator);
            writer.println("     DSS File Name: " + StringUtil.fileName(dss));
            writer.println("     Time Zone ID: " + timeZone.getID());
            saveValues(writer);
            writer.println("End:");
            writer.println();
            for (MetFile met : getMetProxyList()) {
                met.writeTo(writer);
            }
            for (BasinProxy basin : getBasinProxyList()) {
                basin.writeReport(writer);
            }
            for (ControlInfo info : controlList()) {
                writer.println("Control: " + info.getName());
                writer.println("     FileName: " + info.getFileName());
                writer.println("     Description: " + info.getDescription());
                writer.println("End:");
                writer.println();
            }
            if (writer.checkError()) {
                ErrorProcessor.notifyError(10178, new Object[] {path}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
            ErrorProcessor.notifyError(10178, new Object[] {path}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        return 0;
    }

    /**
     * Saves the project file, every loaded model, the control specifications in use, the runs, the
     * snapshot album, the analyses, the forecast alternatives and the project's data.
     *
     * @return 0 when everything was saved, otherwise negative
     */
    public int saveAll() {
        int status = saveProject();
        for (BasinProxy basin : getBasinProxyList()) {
            if (basin.writeToProjectDirectory() < 0) {
                status = -1;
            }
        }
        for (MetFile met : getMetProxyList()) {
            if (met.removeFromProjectDir() < 0) {
                status = -1;
            }
        }
        if (control != null && saveControl() < 0) {
            status = -1;
        }
        for (Map.Entry<String, TimingControl> kept : keptControls.entrySet()) {
            if (kept.getValue() != control && kept.getValue().save(StringUtil.joinPath(directory, kept.getKey())) < 0) {
                status = -1;
            }
        }
        if (runManager.save() < 0) {
            status = -1;
        }
        if (album != null && album.save(false) < 0) {
            status = -1;
        }
        if (depthAreaAnalysisManager != null && depthAreaAnalysisManager.save() < 0) {
            status = -1;
        }
        if (ensembleAnalysisManager != null && ensembleAnalysisManager.save() < 0) {
            status = -1;
        }
        if (frequencyAnalysisManager != null && frequencyAnalysisManager.save() < 0) {
            status = -1;
        }
        if (forecastManager != null) {
            forecastManager.saveAll(false);
        }
        if (optimizationManager != null && optimizationManager.saveAll() < 0) {
            status = -1;
        }
        if (monteCarloManager != null && monteCarloManager.saveAll(false) < 0) {
            status = -1;
        }
        // The gages, grids and paired data are the open project's, which the data store holds.
        if (DataStore.getProject() == this) {
            DataStore.saveAll();
        }
        for (ProjectChangeObserver observer : changeObservers()) {
            observer.onSaved(name());
        }
        return status;
    }

    // ------------------------------------------------------------------------
    // Names and files
    // ------------------------------------------------------------------------

    /**
     * @return the directory that holds the project file
     */
    public String projectDirectory() {
        return directory;
    }

    /**
     * @return the path of the project file
     */
    public String projectFileName() {
        return projectFileName;
    }

    /**
     * @return the path of the project's DSS file
     */
    public String getProjectDSSFileName() {
        return dssFileName;
    }

    /**
     * @return the path of the project's DSS file; see getProjectDSSFileName
     */
    public String projectDSSFileName() {
        return getProjectDSSFileName();
    }

    /**
     * @param fileName the path of the project's DSS file
     */
    public void setProjectDSSFileName(String fileName) {
        this.dssFileName = fileName;
        modelModified();
    }

    /**
     * @return the path of the project's log file
     */
    public String getProjectLogFileName() {
        return StringUtil.joinPath(directory, StringUtil.withSuffix(name(), ".log"));
    }

    /**
     * @return the path of the run file, named after the project
     */
    private String runFileName() {
        return StringUtil.joinPath(directory, StringUtil.withSuffix(name(), ".run"));
    }

    /**
     * Gives the project a new name and directory, as a rename does once its files are in place.
     *
     * @param projectName new project name
     * @param projectDirectory new project directory
     */
    public void setName(String projectName, String projectDirectory) {
        this.directory = projectDirectory;
        this.projectFileName = StringUtil.joinPath(projectDirectory, StringUtil.appendExtension(projectName, ".hms"));
        this.pendingProjectFileName = null;
        String old = name();
        setName(projectName);
        DataStore.getInstance().setProjectDirectory(projectDirectory);
        for (ProjectChangeObserver observer : changeObservers()) {
            observer.onRenamed(old, projectName);
        }
    }

    /**
     * Records the project file that a rename in progress will move the project to.
     *
     * @param fileName the new project file
     */
    public void setPendingProjectFileName(String fileName) {
        this.pendingProjectFileName = fileName;
    }

    /**
     * @return the project file that a rename in progress moves to, or null
     */
    public String getPendingProjectFileName() {
        return pendingProjectFileName;
    }

    /**
     * @return the options of the project
     */
    public ProjectOptions getOptions() {
        return options;
    }

    /**
     * @return the time zone that the project's times are given in
     */
    public TimeZone projectTimeZone() {
        return timeZone;
    }

    /**
     * Finds a time zone with the given offset from GMT, preferring the program's own zone.
     *
     * @param offset raw offset in milliseconds
     * @return a zone with that offset
     */
    public static TimeZone getTimeZone(int offset) {
        TimeZone local = TimeZone.getDefault();
        if (local.getRawOffset() == offset) {
            return local;
        }
        String[] ids = TimeZone.getAvailableIDs(offset);
        if (ids.length > 0) {
            return TimeZone.getTimeZone(ids[0]);
        }
        int minutes = Math.abs(offset) / 60000;
        return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", minutes / 60, minutes % 60));
    }

    /**
     * @return true while the project updates its components, so runs compute every element
     */
    public boolean isUpdating() {
        return updating;
    }

    /**
     * Records the values that the project's data files use, keyed by the directory they lie in,
     * so that data files created later in the session reuse them.
     *
     * @param projectDirectory the directory the values apply to
     * @param globalDataMap the map to fill
     */
    public void setGlobalData(String projectDirectory, HashMap<String, String> globalDataMap) {
        globalData.put(projectDirectory, dssFileName);
        globalDataMap.putAll(globalData);
    }

    // ------------------------------------------------------------------------
    // The file lock
    // ------------------------------------------------------------------------

    /**
     * Takes the lasting lock on the project's .access file, beside the project file. The codes
     * are those of the manager's probe: 2 when the lock is held, 1 when another program holds it,
     * 0 when the .access file cannot be used.
     *
     * @param fileName path of the project file
     * @return 2, 1 or 0
     */
    public synchronized int lockProjectFile(String fileName) {
        String accessName = accessFileName(fileName);
        if (fileLock != null && fileLock.isValid() && accessName.equals(lockedFileName)) {
            return 2;
        }
        releaseLock();
        File accessFile = new File(accessName);
        try {
            File parent = accessFile.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            lockAccess = new RandomAccessFile(accessFile, "rw");
            FileChannel channel = lockAccess.getChannel();
            fileLock = channel.tryLock();
            if (fileLock == null) {
                closeAccess();
                return 1;
            }
            lockedFileName = accessName;
            return 2;
        } catch (OverlappingFileLockException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
            closeAccess();
            return 1;
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
            closeAccess();
            return 0;
        }
    }

    /**
     * Gives up the lock on the .access file. Safe to call when no lock is held.
     */
    public synchronized void releaseLock() {
        if (fileLock != null) {
            try {
                fileLock.release();
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }
            fileLock = null;
        }
        closeAccess();
        lockedFileName = null;
    }

    /**
     * Closes the .access file, which also gives up any lock on it.
     */
    private void closeAccess() {
        if (lockAccess != null) {
            try {
                lockAccess.close();
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }
            lockAccess = null;
        }
        fileLock = null;
    }

    /**
     * @return the path of the .access file beside a project file
     */
    private static String accessFileName(String fileName) {
        String title = StringUtil.removeExtension(StringUtil.fileName(fileName));
        return StringUtil.joinPath(StringUtil.parentDirectory(fileName), StringUtil.appendExtension(title, ".access"));
    }

    // ------------------------------------------------------------------------
    // Basin models
    // ------------------------------------------------------------------------

    /**
     * @return a copy of the list of basin models
     */
    public synchronized List<BasinProxy> getBasinProxyList() {
        return new ArrayList<>(basins);
    }

    /**
     * @return the names of the basin models, in project order
     */
    public synchronized List<String> getBasinNameList() {
        List<String> names = new ArrayList<>();
        for (BasinProxy basin : basins) {
            names.add(basin.readName());
        }
        return names;
    }

    /**
     * @param basinName basin model name
     * @return the basin model, or null when the project has none of that name
     */
    public synchronized BasinProxy getBasinProxy(String basinName) {
        for (BasinProxy basin : basins) {
            if (DataPaths.nameComparator().equals(basin.readName(), basinName)) {
                return basin;
            }
        }
        return null;
    }

    /**
     * @param basinName basin model name
     * @return true when the project has a basin model of that name
     */
    public boolean isBasinInList(String basinName) {
        return getBasinProxy(basinName) != null;
    }

    /**
     * @param prefix name to number; empty for the usual name
     * @return the first numbered name that no basin model has
     */
    public String defaultBasinName(String prefix) {
        return uniqueName(prefix.isEmpty() ? "Basin" : prefix, getBasinNameList());
    }

    /**
     * Creates an empty basin model with its own file in the project directory.
     *
     * @param basinName name of the new model
     * @param text its description
     * @param select unused by basin models; kept for the callers' form
     * @return the new model, or null when the name is in use or the file cannot be written
     */
    public BasinProxy createNewBasin(String basinName, String text, boolean select) {
        if (isBasinInList(basinName)) {
            ErrorProcessor.notifyError(10010, new Object[] {basinName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return null;
        }
        String fileName = StringUtil.toFileName(basinName, ".basin");
        if (!writeHeaderFile(fileName, "Basin", basinName, text)) {
            return null;
        }
        return addBasin(new BasinProxy(basinName, text, directory, fileName, nowDate(), nowTime()));
    }

    /**
     * Copies a basin model, file and all, under a new name.
     *
     * @param source the model to copy
     * @param newName name of the copy
     * @param select unused by basin models; kept for the callers' form
     * @return the copy, or null when the name is in use or the file cannot be copied
     */
    public BasinProxy copyBasin(BasinProxy source, String newName, boolean select) {
        if (source == null || isBasinInList(newName)) {
            return null;
        }
        source.writeToProjectDirectory();
        String fileName = StringUtil.toFileName(newName, ".basin");
        String from = StringUtil.joinPath(directory, source.readFileName());
        if (!copyRenamed(from, StringUtil.joinPath(directory, fileName), "Basin", newName)) {
            return null;
        }
        return addBasin(new BasinProxy(newName, source.readDescription(), directory, fileName, nowDate(), nowTime()));
    }

    /**
     * Copies a basin model file from outside the project into the project.
     *
     * @param sourcePath path of the .basin file
     * @param basinName name the model takes in the project; empty keeps the file's name
     * @return the imported model, or null when the file cannot be read or the name is in use
     */
    public BasinProxy importBasin(String sourcePath, String basinName) {
        String modelName = importName(sourcePath, basinName, "Basin");
        if (modelName == null || isBasinInList(modelName)) {
            return null;
        }
        String fileName = StringUtil.toFileName(modelName, ".basin");
        if (!copyRenamed(sourcePath, StringUtil.joinPath(directory, fileName), "Basin", modelName)) {
            return null;
        }
        return addBasin(new BasinProxy(modelName, importDescription(sourcePath), directory, fileName, nowDate(), nowTime()));
    }

    /**
     * Adds a basin model, saves the project file and tells the observers.
     */
    private BasinProxy addBasin(BasinProxy basin) {
        synchronized (this) {
            basins.add(basin);
        }
        componentDataModified();
        saveProject();
        for (ProjectChangeObserver observer : changeObservers()) {
            observer.onBasinChanged(basin);
        }
        return basin;
    }

    // ------------------------------------------------------------------------
    // Meteorologic models
    // ------------------------------------------------------------------------

    /**
     * @return a copy of the list of meteorologic models
     */
    public synchronized List<MetFile> getMetProxyList() {
        return new ArrayList<>(mets);
    }

    /**
     * @return the names of the meteorologic models, in project order
     */
    public synchronized List<String> getMetNameList() {
        List<String> names = new ArrayList<>();
        for (MetFile met : mets) {
            names.add(met.getName());
        }
        return names;
    }

    /**
     * @param metName meteorologic model name
     * @return the model, or null when the project has none of that name
     */
    public synchronized MetFile getMetProxy(String metName) {
        for (MetFile met : mets) {
            if (DataPaths.nameComparator().equals(met.getName(), metName)) {
                return met;
            }
        }
        return null;
    }

    /**
     * @param metName meteorologic model name
     * @return true when the project has a meteorologic model of that name
     */
    public boolean isMetInList(String metName) {
        return getMetProxy(metName) != null;
    }

    /**
     * @param prefix name to number; empty for the usual name
     * @return the first numbered name that no meteorologic model has
     */
    public String defaultMetName(String prefix) {
        return uniqueName(prefix.isEmpty() ? "Met" : prefix, getMetNameList());
    }

    /**
     * Creates an empty meteorologic model with its own file in the project directory.
     *
     * @param metName name of the new model
     * @param text its description
     * @param select unused by meteorologic models; kept for the callers' form
     * @return the new model, or null when the name is in use or the file cannot be written
     */
    public MetFile createNewMet(String metName, String text, boolean select) {
        if (isMetInList(metName)) {
            ErrorProcessor.notifyError(10010, new Object[] {metName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return null;
        }
        String fileName = StringUtil.toFileName(metName, ".met");
        if (!writeHeaderFile(fileName, "Meteorology", metName, text)) {
            return null;
        }
        return addMet(new MetFile(metName, text, "", fileName, nowDate(), nowTime()));
    }

    /**
     * Copies a meteorologic model, file and all, under a new name.
     *
     * @param source the model to copy
     * @param newName name of the copy
     * @param select unused by meteorologic models; kept for the callers' form
     * @return the copy, or null when the name is in use or the file cannot be copied
     */
    public MetFile copyMet(MetFile source, String newName, boolean select) {
        if (source == null || isMetInList(newName)) {
            return null;
        }
        source.removeFromProjectDir();
        String fileName = StringUtil.toFileName(newName, ".met");
        String from = StringUtil.joinPath(directory, source.getFileName());
        if (!copyRenamed(from, StringUtil.joinPath(directory, fileName), "Meteorology", newName)) {
            return null;
        }
        return addMet(new MetFile(newName, source.getDescription(), "", fileName, nowDate(), nowTime()));
    }

    /**
     * Copies a meteorologic model file from outside the project into the project.
     *
     * @param sourcePath path of the .met file
     * @param metName name the model takes in the project; empty keeps the file's name
     * @return the imported model, or null when the file cannot be read or the name is in use
     */
    public MetFile importMet(String sourcePath, String metName) {
        String modelName = importName(sourcePath, metName, "Meteorology");
        if (modelName == null || isMetInList(modelName)) {
            return null;
        }
        String fileName = StringUtil.toFileName(modelName, ".met");
        if (!copyRenamed(sourcePath, StringUtil.joinPath(directory, fileName), "Meteorology", modelName)) {
            return null;
        }
        return addMet(new MetFile(modelName, importDescription(sourcePath), "", fileName, nowDate(), nowTime()));
    }

    /**
     * Removes a meteorologic model from the project and deletes its file.
     *
     * @param metName meteorologic model name
     * @return 0 when removed, -1 when the project has no model of that name
     */
    public int deleteMet(String metName) {
        MetFile met;
        synchronized (this) {
            met = getMetProxy(metName);
            if (met == null) {
                return -1;
            }
            mets.remove(met);
        }
        String path = StringUtil.joinPath(directory, met.getFileName());
        met.dispose(false);
        new File(path).delete();
        componentDataModified();
        saveProject();
        for (ProjectChangeObserver observer : changeObservers()) {
            observer.onDeleted(metName);
        }
        return 0;
    }

    /**
     * Renames a meteorologic model: it is copied, file and all, under the new name and the old
     * model is deleted. The runs that use it take the new name.
     *
     * @param oldName the model's name
     * @param newName its new name
     * @return 0 when renamed, -1 when there is no model of the old name or the copy failed
     */
    public int renameMet(String oldName, String newName) {
        MetFile met = getMetProxy(oldName);
        if (met == null || copyMet(met, newName, false) == null) {
            return -1;
        }
        renameInRuns(oldName, newName, SimulationRun::getMetName, SimulationRun::setMetName);
        return deleteMet(oldName);
    }

    /**
     * Points the runs that name a component by its old name at its new name, and saves them.
     *
     * @param oldName the component's old name
     * @param newName its new name
     * @param getter the run's name of that kind of component
     * @param setter sets the run's name of that kind of component
     */
    private void renameInRuns(String oldName, String newName, Function<SimulationRun, String> getter,
            BiConsumer<SimulationRun, String> setter) {
        boolean changed = false;
        for (SimulationRun run : runManager.getRuns()) {
            if (DataPaths.nameComparator().equals(getter.apply(run), oldName)) {
                setter.accept(run, newName);
                changed = true;
            }
        }
        if (changed) {
            runManager.save();
        }
    }

    /**
     * Renames a basin model: it is copied, file and all, under the new name and the old model is
     * removed with its file. The runs and meteorologic models that use it take the new name.
     *
     * @param oldName the model's name
     * @param newName its new name
     * @return 0 when renamed, -1 when there is no model of the old name or the copy failed
     */
    public int renameBasin(String oldName, String newName) {
        BasinProxy basin = getBasinProxy(oldName);
        if (basin == null || copyBasin(basin, newName, false) == null) {
            return -1;
        }
        renameInRuns(oldName, newName, SimulationRun::getBasinName, SimulationRun::setBasinName);
        // The meteorologic models keep the stations of the basin's subbasins under the new name.
        for (MetFile met : getMetProxyList()) {
            met.addValue(oldName, newName);
        }
        return deleteBasin(oldName);
    }

    /**
     * Removes a basin model from the project and deletes its file; the meteorologic models drop it.
     *
     * @param basinName basin model name
     * @return 0 when removed, -1 when the project has no model of that name
     */
    public int deleteBasin(String basinName) {
        BasinProxy basin;
        synchronized (this) {
            basin = getBasinProxy(basinName);
            if (basin == null) {
                return -1;
            }
            basins.remove(basin);
        }
        basin.dispose(false);
        new File(StringUtil.joinPath(directory, basin.readFileName())).delete();
        for (MetFile met : getMetProxyList()) {
            met.addFile(basinName);
        }
        componentDataModified();
        saveProject();
        for (ProjectChangeObserver observer : changeObservers()) {
            observer.onDeleted(basinName);
        }
        return 0;
    }

    /**
     * Renames a control specification: it is opened and copied under the new name, and the old
     * one is removed with its file. The runs that use it take the new name.
     *
     * @param oldName the control specification's name
     * @param newName its new name
     * @return 0 when renamed, -1 when there is none of the old name or the copy failed
     */
    public int renameControl(String oldName, String newName) {
        if (openControl(oldName) == null || copyControl(newName) == null) {
            return -1;
        }
        renameInRuns(oldName, newName, SimulationRun::getControlName, SimulationRun::setControlName);
        return deleteControl(oldName);
    }

    /**
     * Removes a control specification from the project and deletes its file; it is closed first
     * when it is the open one.
     *
     * @param controlName control specification name
     * @return 0 when removed, -1 when the project has none of that name
     */
    public int deleteControl(String controlName) {
        ControlInfo info = findControlInfo(controlName);
        if (info == null) {
            return -1;
        }
        if (control != null && DataPaths.nameComparator().equals(control.name(), controlName)) {
            closeControl(false);
        }
        keptControls.remove(info.getFileName());
        synchronized (this) {
            controls.remove(info);
        }
        new File(StringUtil.joinPath(directory, info.getFileName())).delete();
        componentDataModified();
        saveProject();
        for (ProjectChangeObserver observer : changeObservers()) {
            observer.onDeleted(controlName);
        }
        return 0;
    }

    /**
     * Adds a meteorologic model, saves the project file and tells the observers.
     */
    private MetFile addMet(MetFile met) {
        synchronized (this) {
            mets.add(met);
        }
        componentDataModified();
        saveProject();
        for (ProjectChangeObserver observer : changeObservers()) {
            observer.onMetModelChanged(met);
        }
        return met;
    }

    // ------------------------------------------------------------------------
    // Control specifications
    // ------------------------------------------------------------------------

    /**
     * @return a copy of the entries of the control specifications
     */
    public synchronized List<ControlInfo> controlList() {
        List<ControlInfo> list = new ArrayList<>();
        for (ControlInfo info : controls) {
            list.add(new ControlInfo(info));
        }
        return list;
    }

    /**
     * @param prefix name to number; empty for the usual name
     * @return the first numbered name that no control specification has
     */
    public String defaultControlName(String prefix) {
        List<String> names = new ArrayList<>();
        for (ControlInfo info : controlList()) {
            names.add(info.getName());
        }
        return uniqueName(prefix.isEmpty() ? "Control" : prefix, names);
    }

    /**
     * Creates a control specification with its own file in the project directory.
     *
     * @param controlName name of the new control specification
     * @param text its description
     * @param select true to make it the open control specification
     * @return the new control specification, or null when the name is in use
     */
    public TimingControl createNewControl(String controlName, String text, boolean select) {
        if (findControlInfo(controlName) != null) {
            ErrorProcessor.notifyError(10010, new Object[] {controlName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return null;
        }
        TimingControl created = new TimingControl(controlName, timeZone);
        created.setDescription(text == null ? "" : text);
        return addControl(created, select);
    }

    /**
     * Reads a control specification file from outside the project into the project.
     *
     * @param sourcePath path of the .control file
     * @param controlName name it takes in the project; empty keeps the file's name
     * @return the imported control specification, or null when it cannot be read or the name is
     *         in use
     */
    public TimingControl importControl(String sourcePath, String controlName) {
        TimingControl source = TimingControl.load(sourcePath);
        if (source == null) {
            return null;
        }
        String newName = controlName == null || controlName.isEmpty() ? source.name() : controlName;
        if (newName == null || findControlInfo(newName) != null) {
            return null;
        }
        TimingControl imported = new TimingControl(source);
        imported.setName(newName);
        return addControl(imported, false);
    }

    /**
     * Opens a control specification, reading it from its file, and makes it the open one.
     *
     * @param controlName control specification name
     * @return the open control specification, or null when the project has none of that name
     */
    public TimingControl openControl(String controlName) {
        if (control != null && DataPaths.nameComparator().equals(control.name(), controlName)) {
            return control;
        }
        TimingControl loaded = findControl(controlName);
        if (loaded == null) {
            return null;
        }
        closeControl(true);
        control = loaded;
        for (ProjectChangeObserver observer : changeObservers()) {
            observer.onRunSelected(control);
        }
        return control;
    }

    /**
     * @return the open control specification, or null
     */
    public TimingControl control() {
        return control;
    }

    /**
     * Finds a control specification: the open one when it has the name, otherwise the one read
     * from its file when it was first asked for.
     *
     * @param controlName control specification name
     * @return the control specification, or null when the project has none of that name
     */
    public TimingControl findControl(String controlName) {
        if (control != null && DataPaths.nameComparator().equals(control.name(), controlName)) {
            return control;
        }
        ControlInfo info = findControlInfo(controlName);
        if (info == null) {
            return null;
        }
        return keptControls.computeIfAbsent(info.getFileName(),
                file -> TimingControl.load(StringUtil.joinPath(directory, file)));
    }

    /**
     * Copies the open control specification under a new name; the copy becomes the open one.
     *
     * @param newName name of the copy
     * @return the copy, or null when nothing is open or the name is in use
     */
    public TimingControl copyControl(String newName) {
        if (control == null || findControlInfo(newName) != null) {
            return null;
        }
        saveControl();
        TimingControl copy = new TimingControl(control);
        copy.setName(newName);
        return addControl(copy, true);
    }

    /**
     * Writes the open control specification to its file and updates its entry.
     *
     * @return 0 when written or nothing is open, -1 when the file could not be written
     */
    public int saveControl() {
        if (control == null) {
            return 0;
        }
        ControlInfo info = findControlInfo(control.name());
        if (info != null) {
            info.setDescription(control.description());
        }
        return control.save(StringUtil.joinPath(directory, control.getFileName()));
    }

    /**
     * Closes the open control specification.
     *
     * @param save true to write it to its file first
     */
    public void closeControl(boolean save) {
        if (control == null) {
            return;
        }
        if (save) {
            saveControl();
        }
        control.releaseReferences();
        keptControls.values().remove(control);
        control = null;
    }

    /**
     * Writes a control specification to its own file, adds its entry, saves the project file and
     * tells the observers; select makes it the open one.
     */
    private TimingControl addControl(TimingControl added, boolean select) {
        String fileName = StringUtil.withSuffix(added.name(), ".control");
        added.setFileName(fileName);
        if (added.save(StringUtil.joinPath(directory, fileName)) < 0) {
            return null;
        }
        synchronized (this) {
            controls.add(new ControlInfo(added.name(), added.description(), fileName));
        }
        keptControls.put(fileName, added);
        if (select) {
            closeControl(true);
            control = added;
        }
        componentDataModified();
        saveProject();
        for (ProjectChangeObserver observer : changeObservers()) {
            observer.onRunAdded(added);
        }
        return added;
    }

    /**
     * @return the entry of the control specification of that name, or null
     */
    private synchronized ControlInfo findControlInfo(String controlName) {
        for (ControlInfo info : controls) {
            if (DataPaths.nameComparator().equals(info.getName(), controlName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Reads a legacy card-file input deck into a new basin model, meteorologic model and control
     * specification of the project.
     *
     * @param deckFile the card-file input deck
     * @param dssFile the DSS file of the records that the deck's ZR cards read, or empty for none
     * @param basinName name of the new basin model
     * @param metName name of the new meteorologic model
     * @param controlName name of the new control specification
     * @return 0 when the components were added, -1 otherwise
     */
    public int importHEC1(String deckFile, String dssFile, String basinName, String metName, String controlName) {
        int status = new InputFileParser(this).importDeck(deckFile, dssFile, basinName, metName, controlName);
        // The whole deck has been read: the import dialog's watcher closes the dialog on a load
        // of 100 percent.
        for (ProjectChangeObserver observer : changeObservers()) {
            if (observer instanceof ProjectListenerAdapter adapter) {
                adapter.onPrecisionChanged(100.0, 100);
            }
        }
        return status;
    }

    // ------------------------------------------------------------------------
    // Runs, analyses and managers
    // ------------------------------------------------------------------------

    /**
     * @return the run manager, which holds the simulation runs
     */
    public RunManager getRunManager() {
        return runManager;
    }

    /**
     * @return true once the snapshot album has been read
     */
    public synchronized boolean isSnapshotAlbumLoaded() {
        return album != null;
    }

    /**
     * @return the album of saved basin states, read from the state directory on first use
     */
    public synchronized SnapshotAlbum snapshotAlbum() {
        if (album == null) {
            album = new SnapshotAlbum(StringUtil.joinPath(DataPaths.statesDirectory(),
                    StringUtil.withSuffix(name(), ".stateIndex")));
        }
        return album;
    }

    /**
     * @return the forecast alternatives of the project, read on first use
     */
    public synchronized ForecastManager getForecastManager() {
        if (forecastManager == null) {
            forecastManager = new ForecastManager(this, globalData);
        }
        return forecastManager;
    }

    /**
     * @return the optimization trials of the project, read on first use
     */
    public synchronized OptimizationManager getOptimizationManager() {
        if (optimizationManager == null) {
            optimizationManager = new OptimizationManager(this);
        }
        return optimizationManager;
    }

    /**
     * @return the uncertainty analyses of the project, read on first use
     */
    public synchronized UncertaintyAnalysisManager getMonteCarloManager() {
        if (monteCarloManager == null) {
            monteCarloManager = new UncertaintyAnalysisManager(this);
        }
        return monteCarloManager;
    }

    /**
     * @return the frequency analyses of the project, read on first use
     */
    public synchronized FrequencyAnalysisManager getFrequencyAnalysisManager() {
        if (frequencyAnalysisManager == null) {
            frequencyAnalysisManager = new FrequencyAnalysisManager(this);
        }
        return frequencyAnalysisManager;
    }

    /**
     * @return the ensemble analyses of the project, read on first use
     */
    public synchronized EnsembleAnalysisStore getEnsembleAnalysisManager() {
        if (ensembleAnalysisManager == null) {
            ensembleAnalysisManager = new EnsembleAnalysisStore(this);
        }
        return ensembleAnalysisManager;
    }

    /**
     * @return the depth-area analyses of the project, read on first use
     */
    public synchronized DepthAreaAnalysisManager getDepthAreaAnalysisManager() {
        if (depthAreaAnalysisManager == null) {
            depthAreaAnalysisManager = new DepthAreaAnalysisManager(this);
        }
        return depthAreaAnalysisManager;
    }

    /**
     * @return every compute of the project: its simulation runs, optimization trials and analyses
     */
    public List<ComputeSpecification> getComputeSpecifications() {
        List<ComputeSpecification> specs = new ArrayList<>(runManager.getRuns());
        specs.addAll(getDepthAreaAnalysisManager().getAnalyses());
        specs.addAll(getFrequencyAnalysisManager().getAnalyses());
        specs.addAll(getEnsembleAnalysisManager().getAnalyses());
        specs.addAll(getOptimizationManager().getTrials());
        for (ForecastSource source : List.<ForecastSource>of(getForecastManager(), getMonteCarloManager())) {
            specs.addAll(source.getComputeSpecifications());
        }
        return specs;
    }

    /**
     * Finds a compute by its kind and name.
     *
     * @param computeType the kind of compute, as ComputeType's text form or constant name
     * @param computeName the compute's name
     * @return the compute, or null when the project has none of that kind and name
     */
    public ComputeSpecification getComputeSpecification(String computeType, String computeName) {
        for (ComputeSpecification spec : getComputeSpecifications()) {
            String type = spec.getComputeType().toString();
            if ((type.equalsIgnoreCase(computeType) || spec.getComputeType().name().equalsIgnoreCase(computeType))
                    && DataPaths.nameComparator().equals(spec.getName(), computeName)) {
                return spec;
            }
        }
        return null;
    }

    /**
     * @return the basin and meteorologic model pairs that the project's computes use
     */
    public List<ModelNames> getAssociatedModelNames() {
        Set<ModelNames> names = new LinkedHashSet<>();
        for (ComputeSpecification spec : getComputeSpecifications()) {
            names.add(new ModelNames(spec.getBasinName(), spec.getMetName()));
        }
        names.addAll(ForecastManager.listModelNames());
        names.addAll(UncertaintyAnalysisManager.loadModelNames());
        return new ArrayList<>(names);
    }

    // ------------------------------------------------------------------------
    // Files of the project
    // ------------------------------------------------------------------------

    /**
     * @return the files of the components: models, control specifications and the snapshot album
     *         with its state files
     */
    private List<String> componentFiles() {
        List<String> paths = new ArrayList<>();
        for (BasinProxy basin : getBasinProxyList()) {
            paths.add(StringUtil.joinPath(directory, basin.readFileName()));
        }
        for (MetFile met : getMetProxyList()) {
            paths.add(StringUtil.joinPath(directory, met.getFileName()));
        }
        for (ControlInfo info : controlList()) {
            paths.add(StringUtil.joinPath(directory, info.getFileName()));
        }
        return paths;
    }

    /**
     * Lists the files that make up the project.
     *
     * @param includeData true to include the project's DSS file
     * @return the paths of the project file, the run file, the component files and the gage, grid,
     *         paired data and terrain files
     */
    public Set<String> getFilePaths(boolean includeData) {
        Set<String> paths = new LinkedHashSet<>();
        paths.add(projectFileName);
        if (new File(runFileName()).exists()) {
            paths.add(runFileName());
        }
        paths.addAll(componentFiles());
        // The gages, grids, paired data and terrains are listed in files named after the project.
        for (String extension : List.of(".gage", ".grid", ".pdata", ".terrain")) {
            String path = StringUtil.joinPath(directory, StringUtil.withSuffix(name(), extension));
            if (new File(path).exists()) {
                paths.add(path);
            }
        }
        if (includeData && new File(dssFileName).exists()) {
            paths.add(dssFileName);
        }
        return paths;
    }

    /**
     * Lists the files that make up the project; see getFilePaths.
     *
     * @param includeData true to include the project's DSS file
     * @return the paths of the project's files
     */
    public Set<String> collectProjectFiles(boolean includeData) {
        return getFilePaths(includeData);
    }

    /**
     * Deletes the project's files, the files of its terrains with their directories, its runs'
     * results and its snapshot states.
     *
     * @param includeData true to delete the project's DSS file as well
     * @return 0 when every file was deleted, otherwise the negative count of failures; a directory
     *         that other files keep is no failure
     */
    public int deleteProjectFiles(boolean includeData) {
        int failures = 0;
        List<File> files = new ArrayList<>();
        for (String path : getFilePaths(includeData)) {
            files.add(new File(path));
        }
        // The terrain file names the directories, so they are listed before it is deleted.
        for (String terrain : terrainDirectories(StringUtil.joinPath(directory, StringUtil.withSuffix(name(), ".terrain")))) {
            File folder = new File(directory, terrain);
            File[] rasters = folder.listFiles(File::isFile);
            files.addAll(List.of(rasters == null ? new File[0] : rasters));
            files.add(folder);
        }
        // The runs' results are the project's files too: each run's DSS, log and results files
        // and its spatial results, and then the results directory when nothing else is in it.
        for (SimulationRun run : getRunManager().getRuns()) {
            files.add(new File(run.getDssFileName()));
            files.add(new File(directory, run.getOutputFileName()));
            files.add(new File(RunResultsWriter.resultsFileName(run.getName(), true)));
            new ComputeFileWriter(run, null).deleteFile();
        }
        files.add(new File(DataPaths.getResultsDirectory()));
        for (File file : files) {
            if (file.exists() && !file.delete() && file.isFile()) {
                failures++;
            }
        }
        failures += snapshotAlbum().deleteStateFiles();
        return -failures;
    }

    /**
     * Deletes the project's components before the project itself is deleted.
     *
     * @param components true to delete the component files
     * @param data true to delete the data files too
     * @return 0 when every file was deleted, otherwise negative
     */
    public int deleteComponents(boolean components, boolean data) {
        int status = 0;
        if (components || data) {
            closeControl(false);
            for (BasinProxy basin : getBasinProxyList()) {
                basin.releaseResources(false);
            }
            for (MetFile met : getMetProxyList()) {
                met.closeModel(false);
            }
            status = deleteProjectFiles(data);
            filesDeleted = true;
            if (data) {
                getForecastManager().deleteFiles();
                getMonteCarloManager().deleteFiles();
                // The backup that the project keeps in its own directory goes with its data.
                Path backup = Path.of(directory, "backup");
                if (Files.isDirectory(backup)) {
                    try (Stream<Path> files = Files.walk(backup)) {
                        files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                    } catch (IOException e) {
                        LOGGER.log(Level.WARNING, e, e::getMessage);
                    }
                }
            }
        }
        return status;
    }

    // ------------------------------------------------------------------------
    // Moving and copying data
    // ------------------------------------------------------------------------

    /**
     * Copies the DSS files of the old project directory, other than its project DSS file, into
     * this project's directory, so that the copy holds its external data.
     *
     * @param copyAll true to copy every such file; false copies none
     * @param manager the manager whose observers follow the progress
     */
    public void localizeExternalDssData(boolean copyAll, ProjectManager manager) {
        String from = pendingSourceDirectory();
        if (!copyAll || from == null) {
            return;
        }
        File[] files = new File(from).listFiles((dir, file) -> file.toLowerCase().endsWith(".dss"));
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!file.getName().equalsIgnoreCase(StringUtil.fileName(dssFileName))) {
                copyInto(file.getPath(), directory);
            }
            manager.notifyProgress((i + 1) * 100 / files.length);
        }
    }

    /**
     * Remembers the directory that external data of a copied project stays in.
     *
     * @param oldProjectDirectory the directory of the project that was copied
     */
    public void specifyExternalDssData(String oldProjectDirectory) {
        globalData.put("ExternalDataDirectory", oldProjectDirectory);
    }

    /**
     * @return the directory of the project this one was copied from, or null
     */
    private String pendingSourceDirectory() {
        String from = globalData.get("ExternalDataDirectory");
        if (from == null && !globalData.isEmpty()) {
            from = globalData.keySet().iterator().next();
        }
        return from;
    }

    /**
     * Copies the terrain data of the old project directory into this project: the terrain file,
     * named after the project as its grid list is, takes this project's name, and the files of the
     * terrain directories it names keep their places. The grid list is the copy's already.
     */
    public void localizeTerrainData() {
        String from = pendingSourceDirectory();
        File[] files = from == null ? null : new File(from).listFiles((dir, file) -> file.endsWith(".terrain"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            copyFile(file.getPath(), StringUtil.joinPath(directory, StringUtil.withSuffix(name(), ".terrain")));
            for (String terrain : terrainDirectories(file.getPath())) {
                File[] rasters = new File(from, terrain).listFiles(File::isFile);
                for (File raster : rasters == null ? new File[0] : rasters) {
                    new FileCopyTask(raster, new File(new File(directory, terrain), raster.getName())).run();
                }
            }
        }
    }

    /**
     * @param terrainFile a project's terrain file
     * @return the directories of its terrains, relative to the project directory; none when there
     *         is no such file
     */
    private static List<String> terrainDirectories(String terrainFile) {
        List<String> directories = new ArrayList<>();
        for (TextSection section : HmsTextFiles.readSections(terrainFile)) {
            String terrain = section.get("Terrain Directory");
            if (terrain != null && !terrain.isEmpty()) {
                directories.add(terrain);
            }
        }
        return directories;
    }

    /**
     * Moves the records of the old project DSS file into this project's DSS file.
     *
     * @param oldDssFile the project DSS file before the copy or rename
     * @param keepOld true to leave the old file in place
     */
    public void localizeInternalData(String oldDssFile, boolean keepOld) {
        if (oldDssFile == null || oldDssFile.equals(dssFileName)) {
            return;
        }
        try {
            Path target = Path.of(dssFileName);
            // Without an old file nothing was stored yet; the records still move to the new one.
            boolean stored = new File(oldDssFile).exists();
            if (stored && keepOld) {
                Files.copy(Path.of(oldDssFile), target, StandardCopyOption.REPLACE_EXISTING);
            } else if (stored) {
                Files.move(Path.of(oldDssFile), target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
            ErrorProcessor.notifyError(10163, new Object[] {oldDssFile, dssFileName}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }
        // The data store was pointed at the old directory for the move; the data now lives here.
        DataStore.getInstance().setProjectDirectory(directory);
        // The gages and paired data name the old file, by its old path or, as a copy's data files
        // are read in the new directory, by its old name there.
        List<Path> oldFiles = List.of(Path.of(oldDssFile).toAbsolutePath().normalize(),
                Path.of(directory, StringUtil.fileName(oldDssFile)).toAbsolutePath().normalize());
        Function<String, Boolean> isOld = file -> oldFiles.contains(Path.of(file).toAbsolutePath().normalize());
        for (SeriesRecord gage : DataStore.getGageStore().getGages()) {
            if (isOld.apply(gage.getRecordRef().getFileName())) {
                gage.setFilePathFromName(dssFileName);
            }
        }
        for (DataRecord record : DataStore.getPairedDataStore().getRecords()) {
            if (isOld.apply(record.getFileName())) {
                record.setFileName(dssFileName);
                record.read();
            }
        }
    }

    /**
     * Points data files kept under the old project directory at the new one.
     *
     * @param oldDirectory directory before the rename
     * @param newDirectory directory after the rename
     */
    public void updateSubordinateExternalData(String oldDirectory, String newDirectory) {
        if (oldDirectory.equals(globalData.get("ExternalDataDirectory"))) {
            globalData.put("ExternalDataDirectory", newDirectory);
        }
        DataStore.getInstance().setProjectDirectory(newDirectory);
    }

    /**
     * Marks every time series input changed, so computes read their data again.
     */
    public void updateTimeSeriesData() {
        dependentDataModified();
    }

    /**
     * Rewrites every component in the form of the running program, as a project saved by an
     * older version is opened: each model is read and saved again.
     */
    public void updateAllComponents() {
        updating = true;
        try {
            for (BasinProxy basin : getBasinProxyList()) {
                basin.acquire();
                basin.release();
            }
            for (MetFile met : getMetProxyList()) {
                met.acquireModel();
                met.release();
            }
            for (ControlInfo info : controlList()) {
                TimingControl loaded = findControl(info.getName());
                if (loaded != null) {
                    loaded.save(StringUtil.joinPath(directory, info.getFileName()));
                }
            }
            runManager.save();
            saveProject();
        } finally {
            updating = false;
        }
    }

    // ------------------------------------------------------------------------
    // Closing
    // ------------------------------------------------------------------------

    /**
     * Saves the project, unless its files were deleted, and releases its components, so their
     * files are no longer held.
     */
    public void closeProject() {
        // The results stores stop following the computes before the closing writes and releases
        // them, so that the result windows still open are told of no change to a closing project.
        DataStore.disposeProjectStores();
        if (!filesDeleted) {
            saveAll();
        }
        closeControl(false);
        for (BasinProxy basin : getBasinProxyList()) {
            basin.dispose(false);
        }
        for (MetFile met : getMetProxyList()) {
            met.dispose(false);
        }
        if (forecastManager != null) {
            forecastManager.releaseAll();
        }
        if (monteCarloManager != null) {
            monteCarloManager.disposeAll();
        }
        if (album != null) {
            album.clear();
        }
        runManager.dispose();
        for (ProjectChangeObserver observer : changeObservers()) {
            observer.onClosed(name());
        }
    }

    /**
     * Drops the components and managers and stops being the open project of DataStore.
     */
    @Override
    public void releaseReferences() {
        synchronized (this) {
            basins.clear();
            mets.clear();
            controls.clear();
            keptControls.clear();
            album = null;
            forecastManager = null;
            optimizationManager = null;
            monteCarloManager = null;
            frequencyAnalysisManager = null;
            ensembleAnalysisManager = null;
            depthAreaAnalysisManager = null;
        }
        if (DataStore.getProject() == this) {
            DataStore.setProject(null);
        }
        super.releaseReferences();
    }

    @Override
    public ZonedDateTime getLastComponentModifiedTime() {
        ZonedDateTime last = DateTimes.minDateTime;
        for (BasinProxy basin : getBasinProxyList()) {
            if (basin.getLastModifiedTime() != null && basin.getLastModifiedTime().isAfter(last)) {
                last = basin.getLastModifiedTime();
            }
        }
        for (MetFile met : getMetProxyList()) {
            if (met.getLastModifiedTime() != null && met.getLastModifiedTime().isAfter(last)) {
                last = met.getLastModifiedTime();
            }
        }
        return last;
    }

    @Override
    public ZonedDateTime getLastDependentModifiedTime() {
        return DateTimes.minDateTime;
    }

    // ------------------------------------------------------------------------
    // Observers
    // ------------------------------------------------------------------------

    /**
     * Registers an observer; called by ProjectChangeObserver itself.
     */
    void addChangeObserver(ProjectChangeObserver observer) {
        synchronized (changeObservers) {
            changeObservers.add(observer);
        }
    }

    /**
     * Removes an observer; called by ProjectChangeObserver itself.
     */
    void removeChangeObserver(ProjectChangeObserver observer) {
        synchronized (changeObservers) {
            changeObservers.remove(observer);
        }
    }

    /**
     * Observers are told over a copy of the list, so one may detach while being told.
     */
    private List<ProjectChangeObserver> changeObservers() {
        synchronized (changeObservers) {
            return new ArrayList<>(changeObservers);
        }
    }

    /**
     * Changes the project description and tells the observers.
     *
     * @param text the new description
     */
    @Override
    public void setDescription(String text) {
        String old = description;
        super.setDescription(text);
        for (ProjectChangeObserver observer : changeObservers()) {
            observer.onDescriptionChanged(old, text);
        }
    }

    // ------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------

    /**
     * @return the prefix with the first number, from 1, that makes a name not in the list
     */
    private static String uniqueName(String prefix, List<String> names) {
        for (int i = 1; ; i++) {
            String candidate = prefix + " " + i;
            boolean used = false;
            for (String name : names) {
                if (DataPaths.nameComparator().equals(name, candidate)) {
                    used = true;
                    break;
                }
            }
            if (!used) {
                return candidate;
            }
        }
    }

    /**
     * @return today's date in UTC, as project files store it
     */
    private static String nowDate() {
        return DateTimes.formatDate(DateTimes.toUtc(ZonedDateTime.now()));
    }

    /**
     * @return the time of day in UTC, as project files store it
     */
    private static String nowTime() {
        return DateTimes.formatTime(DateTimes.toUtc(ZonedDateTime.now()));
    }

    /**
     * Writes the header block of a new, empty model file in the project directory.
     */
    private boolean writeHeaderFile(String fileName, String key, String modelName, String text) {
        File file = new File(StringUtil.joinPath(directory, fileName));
        try (PrintWriter writer = HmsTextFiles.openPrintWriter(file)) {
            writer.println(key + ": " + modelName);
            // The readers leave an empty description unread, so none is written.
            if (text != null && !text.isEmpty()) {
                writer.println("     Description: " + text);
            }
            writer.println("     Version: " + AppVersion.getVersionString(3));
            writer.println("End:");
            writer.println();
            return !writer.checkError();
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
            ErrorProcessor.notifyError(10178, new Object[] {file.getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }
    }

    /**
     * Finds the name of a model file to import: the given one, else the value of the file's
     * header line.
     */
    private static String importName(String sourcePath, String modelName, String key) {
        if (modelName != null && !modelName.isEmpty()) {
            return modelName;
        }
        List<TextSection> sections = HmsTextFiles.readSections(sourcePath);
        if (sections.isEmpty()) {
            return null;
        }
        return sections.get(0).get(key, "Precip");
    }

    /**
     * The description that a model file's first section holds, which the project records for the
     * imported model as it does for one made in the program.
     *
     * @param sourcePath path of the model file
     * @return the description, or an empty one
     */
    private static String importDescription(String sourcePath) {
        List<TextSection> sections = HmsTextFiles.readSections(sourcePath);
        String description = sections.isEmpty() ? null : sections.get(0).get("Description");
        return description == null ? "" : description;
    }

    /**
     * Copies a model file, giving its header line the new model name.
     */
    private static boolean copyRenamed(String from, String to, String key, String newName) {
        try {
            List<String> lines = new ArrayList<>(Files.readAllLines(Path.of(from), StandardCharsets.UTF_8));
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i).trim();
                int colon = line.indexOf(':');
                if (colon > 0) {
                    String lineKey = line.substring(0, colon).trim();
                    if (lineKey.equalsIgnoreCase(key) || key.equals("Meteorology") && lineKey.equalsIgnoreCase("Precip")) {
                        lines.set(i, lineKey + ": " + newName);
                    }
                    break;
                }
            }
            Files.write(Path.of(to), lines, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
            ErrorProcessor.notifyError(10163, new Object[] {from, to}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            return false;
        }
    }

    /**
     * Copies a file into a directory under its own name.
     */
    private static void copyInto(String path, String targetDirectory) {
        copyFile(path, StringUtil.joinPath(targetDirectory, StringUtil.fileName(path)));
    }

    /**
     * Copies a file, replacing the target; a missing source is skipped and a failure reported.
     */
    private static void copyFile(String from, String to) {
        if (!new File(from).exists()) {
            return;
        }
        try {
            Path target = Path.of(to);
            if (target.getParent() != null) {
                Files.createDirectories(target.getParent());
            }
            Files.copy(Path.of(from), target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
            ErrorProcessor.notifyError(10163, new Object[] {from, to}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }
    }
}
