package hms.model.sampling;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelBase;
import hms.model.ModelObserver;
import hms.model.Project;
import hms.model.data.DataAdapter;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.project.ForecastSource;
import hms.model.project.ModelNames;
import hms.model.text.HmsTextFiles;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.Collator;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the project's Monte Carlo analyses, loaded from the .mca files.
 */
public class UncertaintyAnalysisManager extends ModelBase implements ForecastSource {

    /**
     * Used for the saved file-path separator applied to loaded models and for the directory in
     * deleteFiles.
     */
    private final Project project;
    /**
     * Package-private so SamplingDataAdapter can read it directly. getModels returns this same
     * list, not a copy.
     */
    final List<UncertaintyAnalysis> models;
    private DataAdapter dataAdapter;

    /**
     * The model list must exist before loadModelFiles runs, because loading adds to it.
     */
    public UncertaintyAnalysisManager(Project project) {
        super("");
        this.project = project;
        models = new ArrayList<>();
        loadModelFiles();
        initDataAdapter();
    }

    private void initDataAdapter() {
        dataAdapter = new SamplingDataAdapter(this, DataStore.getDataSource());
    }
    /**
     * A file that throws IOException is logged and skipped, so one bad .mca does not stop the
     * others from loading. listFiles returns null when the directory is missing or cannot be
     * listed.
     */
    private void loadModelFiles() {
        File dataDirectory = new File(DataPaths.monteCarloDirectory());
        File[] fileList = dataDirectory.listFiles(new McaFileFilter());
        if (fileList == null) {
            return;
        }
        for (File file : fileList) {
            try {
                loadModelFile(file);
            } catch (IOException e) {
                Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
            }
        }
    }
    /**
     * Loads one .mca file. Only a file whose first key is MonteCarloAnalysis and whose own name
     * equals that value plus ".mca" becomes a model; any other file is read and ignored.
     */
    private void loadModelFile(File file) throws IOException {
        if (!file.canRead()) {
            ErrorProcessor.notifyError(15554, new Object[]{file.getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException();
        }
        // A single read-only .mca turns off saving for the whole source, so saveAll then saves
        // none of the models.
        if (!file.canWrite()) {
            setSavePermitted(false);
            ErrorProcessor.notifyError(15555, new Object[]{file.getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException();
        }
        BufferedReader infile;
        try {
            infile = HmsTextFiles.openReader(file);
        } catch (FileNotFoundException e) {
            System.out.println("File Not Found Exception: " + file.getName());
            System.out.println(e.getMessage());
            e.printStackTrace();
            throw e;
        }
        List<ParameterLine> pars = new ArrayList<>(30);
        // Loading must not mark the source modified. The finally block restores this on every
        // exit, including the early returns and thrown exceptions.
        setAcceptModelModified(false);
        boolean extraModelWasDeleted = false;
        try {
            int eofResult = StringUtil.readParameters(infile, pars, false, false);
            // A zero result is reported and the file is skipped through the IOException.
            if (eofResult == 0) {
                ErrorProcessor.notifyError(15556, new Object[]{file.getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                throw new IOException();
            }
            ParameterLine line1 = pars.get(0);
            if (line1.key.compareToIgnoreCase("MonteCarloAnalysis") == 0) {
                String modelName = line1.value;
                line1.done = true;
                // A file with an empty name is left on disk and not loaded.
                if (modelName.length() == 0) {
                    return; //no model name
                }
                // The file is only flagged here. It is deleted in the finally block after the
                // reader is closed, since an open file may not be deletable.
                if (DataPaths.collator().equals(modelName, "-deleted-")) {
                    extraModelWasDeleted = true; //Delete this .mca once it is closed
                    return;
                }
                // Plain equals, so the file name must match the name plus ".mca" exactly,
                // including case.
                if (StringUtil.fileName(file.getCanonicalPath())
                        .equals(StringUtil.withExtension(modelName, "mca"))) {
                    UncertaintyAnalysis mcaModel = getOrCreate(modelName);
                    if (mcaModel == null)
                        return;
                    mcaModel.setFilepathSeparator(project.savedFilepathSeparator());
                    // Over-long names are cut to NAME_LENGTH - 1 characters and then trimmed. With
                    // a limit of 10, "Analysis Twelve" becomes "Analysis " and then "Analysis".
                    if (mcaModel.getName().length() > TextSize.NAME_LENGTH.value()) {
                        String alteredName = mcaModel.getName()
                                .substring(0, TextSize.NAME_LENGTH.value() - 1)
                                .trim();
                        if (!isNameFree(alteredName))
                            alteredName = uniqueName("");
                        ErrorProcessor.notifyError(15557, new Object[]{mcaModel.getName(), Integer.toString(TextSize.NAME_LENGTH.value()), alteredName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        renameModel(mcaModel.getName(), alteredName);
                    }
                    // getOrCreate has already appended this object, so this removes that entry and
                    // appends it again, firing the replaced event.
                    replaceModel(mcaModel);
                }
            }
        } finally {
            // Close before delete, so a file marked "-deleted-" can be removed.
            infile.close();
            if (extraModelWasDeleted)
                file.delete();
            setAcceptModelModified(true);
        }
    }

    /**
     * Tells each uncertainty to save itself.
     *
     * @param clearModified not used
     * @return 0 on success, -1 if a save failed
     */
    public synchronized int saveAll(boolean clearModified) {
        // Returns 0 without saving anything when saving is not permitted.
        int rval = 0;
        if (!savePermitted())
            return rval;
        List<UncertaintyAnalysis> analysesCopy = getModels();
        // The first failing save ends the loop, so later models stay unsaved and -1 is returned.
        try {
            for (UncertaintyAnalysis each : analysesCopy) {
                each.save();
            }
        } catch (IOException e) {
            rval = -1;
        }
        return rval;
    }

    /**
     * Points each model's file at the new project directory.
     *
     * @param projectDirectory complete path to the Project directory new location
     */
    public void relocateFiles(String projectDirectory) {
        List<UncertaintyAnalysis> analysesCopy = getModels();

        List<UncertaintyAnalysis> analyses = new ArrayList<>(analysesCopy);
        for (UncertaintyAnalysis each : analyses) {
            // Only the file name is kept. The directory part is replaced by the new project
            // directory.
            String localName = StringUtil.fileName(each.getFilePath());
            each.setFilePath(StringUtil.joinPath(projectDirectory, localName));
        }
    }

    @Override
    public void releaseReferences() {
        super.releaseReferences();
        // Guards against the adapter never having been created.
        if (dataAdapter != null)
            dataAdapter.dispose();
    }
    public void disposeAll() {
        List<UncertaintyAnalysis> analysesCopy = getModels();
        for (UncertaintyAnalysis model : analysesCopy) {
            model.dispose();
        }
        // This clears the source's own list, because getModels returns the live list.
        analysesCopy.clear();
        releaseReferences();
    }

    // --------------------------------------------------
    // Global metadata
    // --------------------------------------------------

    @Override
    public ZonedDateTime getLastComponentModifiedTime() {
        // Starts at the minimum, so an empty list returns minDateTime.
        ZonedDateTime last = hms.util.DateTimes.minDateTime;
        for (UncertaintyAnalysis model : getModels()) {
            ZonedDateTime mod = model.getLastModified();
            if (mod.isAfter(last))
                last = mod;
        }
        return last;
    }

    @Override
    public ZonedDateTime getLastDependentModifiedTime() {
        // No dependencies are tracked, so this is always minDateTime.
        return hms.util.DateTimes.minDateTime;
    }



    // --------------------------------------------------
    // Models
    // --------------------------------------------------

    public int modelCount() {
        return getModels().size();
    }
    /**
     * Returns the live list. Callers that remove models while iterating must iterate over a copy,
     * as removeModelsByOwner does.
     */
    public List<UncertaintyAnalysis> getModels() {
        return models;
    }

    /**
     * Trims the name, returns an existing model on a collator match, and otherwise creates and
     * adds one. Returns null after reporting a suggested name when the name is not available.
     */
    public UncertaintyAnalysis getOrCreate(String name) {
        String trimmedFileName = name.trim();
        UncertaintyAnalysis model = findModel(trimmedFileName);
        if (model == null) {
            if ( ! isNameAvailable(null, trimmedFileName) ) {
                String usableName = uniqueName("");
                ErrorProcessor.notifyError(15562, new Object[] {trimmedFileName,usableName},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return null;
            }
            model = new UncertaintyAnalysis(trimmedFileName);
            addModel(model);
        }
        return model;
    }

    /**
     * Refuses a collator-equal duplicate. The added event fires only when the model is actually
     * appended.
     */
    private boolean addModel(UncertaintyAnalysis model) {
        boolean rval = false;
        List<UncertaintyAnalysis> modelsCopy = getModels();
        Collator collator = DataPaths.collator();
        for (UncertaintyAnalysis each : modelsCopy) {
            if (collator.equals(each.getName(), model.getName())) {
                return rval;
            }
        }
        rval = modelsCopy.add(model);
        fireModelAdded(model);
        return rval;
    }

    /**
     * The replacement always goes to the end of the list, even when an entry of the same name was
     * found elsewhere.
     */
    private boolean replaceModel(UncertaintyAnalysis model) {
        boolean rval = false;
        List<UncertaintyAnalysis> modelsCopy = getModels();
        Collator collator = DataPaths.collator();
        for (UncertaintyAnalysis each : modelsCopy) {
            if (collator.equals(each.getName(), model.getName())) {
                modelsCopy.remove(each);
                // Required: continuing the for-each after remove would throw
                // ConcurrentModificationException.
                break;
            }
        }
        rval = modelsCopy.add(model);
        fireModelReplaced(model);
        return rval;
    }

    /**
     * Copy parameters, not data. For example, copies file names but does not copy the contents of the time series.
     *
     * @param fromModel   model
     * @param newFileName output file name
     * @return the new model, or null if the name is not available
     */
    public UncertaintyAnalysis copyModel(UncertaintyAnalysis fromModel, String newFileName) {
        // The name is checked before the copy is built, so no model object is created for a
        // rejected name.
        UncertaintyAnalysis toModel = null;
        if (!isNameAvailable(null, newFileName)) {
            String usableName = uniqueName("");
            ErrorProcessor.notifyError(15562, new Object[]{newFileName, usableName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }
        toModel = new UncertaintyAnalysis(fromModel, newFileName);
        addModel(toModel);
        return toModel;
    }

    private boolean removeModel(UncertaintyAnalysis model) {
        boolean rval = false;
        List<UncertaintyAnalysis> modelsCopy = getModels();
        Collator collator = DataPaths.collator();
        // The active compute specification is cleared first if it is this Monte Carlo analysis, so
        // nothing stays selected that is about to be removed.
        ComputeSpecification activeSpec = DataStore.getActiveComputeSpecification();
        if (activeSpec != null && activeSpec.getComputeType().equals(ComputeType.MONTE_CARLO)
                && DataPaths.collator().equals(activeSpec.getName(), model.getName())) {
            DataStore.setActiveComputeSpecification((ComputeSpecification)null, UncertaintyAnalysisManager.class);
        }
        for (UncertaintyAnalysis each : modelsCopy) {
            if (collator.equals(each.getName(), model.getName())) {
                // The removing event fires while the model is still intact. The name is captured
                // because only the name is passed on after the resources are released.
                fireModelRemoving(each);
                String name = each.getName();
                each.deleteFiles();
                each.releaseResources();
                rval = modelsCopy.remove(each);
                fireModelRemoved(name);
                // Same reason as in replaceModel: the loop must stop right after remove.
                break;
            }
        }
        return rval;
    }

    /**
     * Removes models with the specified file name, deletes the appropriate files.
     * <b>Deletes the files!</b>
     *
     * @param fileName output file name
     * @return 0 if removed, -1 if not removed
     */
    public int removeModelNamed(String fileName) {
        int rval = -1;
        UncertaintyAnalysis model = findModel(fileName);
        if ((model != null) && removeModel(model)) {
            rval = 0;
        }
        return rval;
    }

    /**
     * Renames the specified model.
     *
     * @param oldFileName - original name
     * @param newFileName - new name
     * @return true if successful
     */
    public boolean renameModel(String oldFileName, String newFileName) {
        // An empty or null new name is replaced by a generated one. A name that is too long is cut
        // to NAME_LENGTH - 1 characters, then trimmed.
        boolean wasRenamed = false;
        if (newFileName == null || newFileName.length() < 1)
            newFileName = uniqueName("");
        else if (newFileName.length() > TextSize.NAME_LENGTH.value()) {
            //Truncate this name and try again
            ErrorProcessor.notifyError(15563, new Object[]{newFileName, Integer.toString(TextSize.NAME_LENGTH.value())}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            newFileName = newFileName.substring(0, TextSize.NAME_LENGTH.value() - 1);
        }
        newFileName = newFileName.trim();
        UncertaintyAnalysis model = findModel(oldFileName);
        if (model == null) {
            ErrorProcessor.notifyError(15564, new Object[]{oldFileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return wasRenamed;
        }

        if ( !isNameAvailable(model, newFileName)) {
            String usableName = uniqueName("");
            ErrorProcessor.notifyError(15562, new Object[] {newFileName, usableName},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return wasRenamed;
        }
        // Listeners get the renaming event before setName, so they still see the old name on the
        // model and the new one as the argument.
        fireRenaming(model, newFileName);
        model.setName(newFileName);
        wasRenamed = true;
        fireRenamed(model, oldFileName);

        return wasRenamed;
    }

    /**
     * Return the model with the name provided, null if it can't be found.
     *
     * @param name String with the model name.
     * @return UncertaintyAnalysis The model
     */
    public UncertaintyAnalysis findModel(String name) {
        // The match uses the project collator, not String.equals.
        Collator collator = DataPaths.collator();
        for (UncertaintyAnalysis model : getModels()) {
            if (collator.equals(model.getName(), name))
                return model;
        }
        return null;
    }

    /**
     * Use the specified name as a start, make unique if it isn't
     * unique now. If empty, create one that is unique.
     * Try rootName, then rootName - Copy, then rootName - Copy (2), - Copy (3) ...
     *
     * @param rootFileName Desired start of model names
     * @return A name that is unique (not in the model list), or "" if none was found
     */
    public String uniqueName(String rootFileName) {
        // For root "Flow" the names tried are "Flow", "Flow - Copy", then "Flow - Copy (2)"
        // through "Flow - Copy (998)". An empty or null root tries "Uncertainty 1" through
        // "Uncertainty 998". Returns "" when all are taken.
        String rval = "";
        if (rootFileName != null && rootFileName.length() > 0) {
            if (isNameAvailable(null, rootFileName))
                rval = rootFileName;
            else {
                String attempt = rootFileName + " - Copy";
                if (isNameAvailable(null, attempt))
                    rval = attempt;
                else {
                    int k = 2;
                    do {
                        attempt = rootFileName + " - Copy" + " (" + Integer.toString(k) + ")";
                        if (isNameAvailable(null, attempt)) {
                            rval = attempt;
                            break;
                        }
                        k++;
                    } while (k < 999);
                }
            }
        } else { //just find an unused name
            int k = 1;
            String attempt;
            do {
                attempt = "Uncertainty" + " " + Integer.toString(k);
                if (isNameAvailable(null, attempt)) {
                    rval = attempt;
                    break;
                }
                k++;
            } while (k < 999);
        }
        return rval;
    }
    /**
     * Tests to see if a new name would be acceptable.
     * Checks for reserved names and for clashes with the names and .log file names of existing models.
     *
     * @param model       Model being renamed, or null
     * @param desiredName Proposed model name
     * @return True if name is unique
     */
    private boolean isNameAvailable(UncertaintyAnalysis model, String desiredName) {
        // Reserved names are matched ignoring case, and each reserved name reports its own error.
        if (desiredName.compareToIgnoreCase("gage") == 0) {
            ErrorProcessor.notifyError(15559, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }
        if (desiredName.compareToIgnoreCase("table") == 0) {
            ErrorProcessor.notifyError(15560, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }
        if (desiredName.compareToIgnoreCase("grid") == 0) {
            ErrorProcessor.notifyError(15561, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }
        List<UncertaintyAnalysis> modelsCopy = getModels();
        // Iterates over a copy of the list.
        List<UncertaintyAnalysis> unfilteredModels = new ArrayList<>(modelsCopy);
        for (UncertaintyAnalysis each : unfilteredModels) {
            // This collator check runs before the self-skip below. A name collator-equal to the
            // renamed model's own name is therefore rejected.
            if (DataPaths.collator().equals(each.getName(), desiredName))
                return false;
            if (model != null && model.equals(each))
                continue;
            // Catches distinct names that map to the same file name.
            if (StringUtil.toFileName(desiredName).compareTo(StringUtil.toFileName(each.getName())) == 0)
                return false;
            //check the Mca name against any .log file names too
            String logName = StringUtil.withExtension(desiredName, ".log");
            // A name is also rejected when its .log name collator-matches another model's log
            // file.
            if (logName != null && each.getLogFileName() != null) {
                if (DataPaths.collator().equals(each.getLogFileName(), logName)) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Tests to see if a new name would be acceptable.
     *
     * @param desiredName Proposed model name
     * @return True if name is unique
     */
    public boolean isNameFree(String desiredName) {
        return (findModel(desiredName) == null);
    }

    /**
     * Removes models with the specified owner, deletes the appropriate files.
     * <b>Deletes the files!</b>
     *
     * @param fileName owner file name
     * @return count of removed models
     */
    public int removeModelsByOwner(String fileName) {
        int count = 0;
        //iterate over a copy, models are removed from the list
        List<UncertaintyAnalysis> analysesCopy = new ArrayList<>(getModels());
        for (UncertaintyAnalysis each : analysesCopy) {
            // The count includes every owner match, even one whose removal returned -1.
            if (DataPaths.collator().equals(each.getOwner(), fileName)) {
                removeModelNamed(each.getName());
                count++;
            }
        }
        return count;
    }

    /**
     * Renames the uncertainty as specified - updates all its Monte Carlo models.
     * @param oldUrn old uncertainty file name without path
     * @param newUrn new uncertainty file name without path
     */
    public void renameOwner(String oldUrn, String newUrn) {
        // Changes the owner fields only. No events are fired and the source is not marked
        // modified.
        List<UncertaintyAnalysis> analysesCopy = getModels();
        for (UncertaintyAnalysis each : analysesCopy) {
            if (DataPaths.collator().equals(each.getOwner(), oldUrn)) {
                each.setOwner(newUrn);
            }
        }
    }

    /**
     * Removes every model that references the specified uncertainty.
     * @param unusedFileName - the uncertainty file name
     * @return - count of removed models
     */
    public int removeModelsByRef(String unusedFileName) {
        int count = 0;
        //iterate over a copy, models are removed from the list
        List<UncertaintyAnalysis> analysesCopy = new ArrayList<>(getModels());
        for (UncertaintyAnalysis each : analysesCopy) {
            // Iterates over a copy because removeModelNamed shrinks the live list. As in
            // removeModelsByOwner, every match is counted.
            if (DataPaths.collator().equals(each.getReference(), unusedFileName)) {
                removeModelNamed(each.getName());
                count++;
            }
        }
        return count;
    }

    /**
     * Updates any MCA that uses the uncertainty as specified
     * @param reference  old uncertainty file name without path
     * @param newReference new reference
     * @return - count of updated records
     */
    public int updateRef(String reference, String newReference) {
        int count = 0;
        List<UncertaintyAnalysis> analysesCopy = getModels();
        for (UncertaintyAnalysis each : analysesCopy) {
            // Updates references in place without firing events.
            if (DataPaths.collator().equals(each.getReference(), reference)) {
                each.setReference(newReference);
                count++;
            }
        }
        return count;
    }
    /**
     * Renames the target of every MCA with the specified owner.
     * @param owner owner to match
     * @param oldTarget old target
     * @param newTarget new target
     */
    public void renameTarget(String owner, String oldTarget, String newTarget) {
        List<UncertaintyAnalysis> analysesCopy = getModels();
        List<UncertaintyAnalysis> unfilteredModels = new ArrayList<>(analysesCopy);
        for (UncertaintyAnalysis each : unfilteredModels) {
            if (DataPaths.collator().equals( each.getOwner(), owner))
                each.renameTarget(oldTarget, newTarget);
        }
    }

    /**
     * Generate a list of all the filenames needed or produced by the models.
     *
     * @return A list of all filenames.
     */
    private List<String> collectFilePaths() {
        // Builds four paths per model: input, data, result and project. Only the project path is
        // checked against the list before it is added.
        List<String> filePaths = new ArrayList<>(10);

        for (UncertaintyAnalysis model : getModels()) {
            String filePath;
            filePath = inputFilePath(model);
            filePaths.add(filePath);

            filePath = dataFilePath(model);
            filePaths.add(filePath);

            filePath = resultFilePath(model);
            filePaths.add(filePath);

            filePath = projectFilePath(model);
            if (!StringUtil.containsString(filePaths, filePath, false))
                filePaths.add(filePath);
        }
        return filePaths;
    }

    /**
     * Returns the absolute path of the model's file in the project directory,
     * reporting an error if the file exists but is not readable and writable.
     *
     * @param ucrModel init data and modeler
     * @return Complete filename, or null if no model is given
     */
    private String projectFilePath(final UncertaintyAnalysis ucrModel) {
        // A permission problem is reported, but the path is still returned.
        String tablePathFile = null;
        if (ucrModel != null) {
            tablePathFile = StringUtil.joinPath(DataPaths.projectDirectory(), ucrModel.getFilePath());
            File ucrResourceFile = new File(tablePathFile);
            if (ucrResourceFile.exists()) {
                if (!ucrResourceFile.canRead() || !ucrResourceFile.canWrite()) {
                    ErrorProcessor.notifyError(15558, new Object[]{tablePathFile}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
        }
        return tablePathFile;
    }
    /**
     * Returns the absolute path and filename of the model's data file.
     *
     * @param ucrModel init data and modeler
     * @return Complete filename, or null if no model is given
     */
    private String dataFilePath(final UncertaintyAnalysis ucrModel) {
        String logPathFile = null;
        if (ucrModel != null) {
            logPathFile = StringUtil.joinPath(DataPaths.monteCarloDirectory(), ucrModel.getDataFileName());
            File ucrResourceFile = new File(logPathFile);
            if (ucrResourceFile.exists()) {
                if (!ucrResourceFile.canRead() || !ucrResourceFile.canWrite()) {
                    ErrorProcessor.notifyError(15558, new Object[]{logPathFile}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
        }
        return logPathFile;
    }
    /**
     * Returns the absolute path and file name of the file containing values produced by MC analysis.
     *
     * @param ucrModel Uncertainty model we check
     * @return Complete filename for the result file, or null if no model is given
     */
    private String resultFilePath(final UncertaintyAnalysis ucrModel) {
        String resultFile = null;
        if (ucrModel != null) {
            resultFile = StringUtil.joinPath(DataPaths.resultsDirectory(), ucrModel.getResult().getFileName());
            File ucrResourceFile = new File(resultFile);
            if (ucrResourceFile.exists()) {
                if (!ucrResourceFile.canRead() || !ucrResourceFile.canWrite()) {
                    ErrorProcessor.notifyError(15558, new Object[]{resultFile}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
        }
        return resultFile;
    }
    /**
     * Returns the absolute path and filename of the model's input file.
     *
     * @param ucrModel init data and modeler
     * @return Complete filename, or null if no model is given
     */
    private String inputFilePath(final UncertaintyAnalysis ucrModel) {
        String logPathFile = null;
        if (ucrModel != null) {
            logPathFile = StringUtil.joinPath(DataPaths.monteCarloDirectory(), ucrModel.getInputFileName());
            File ucrResourceFile = new File(logPathFile);
            if (ucrResourceFile.exists()) {
                if (!ucrResourceFile.canRead() || !ucrResourceFile.canWrite()) {
                    ErrorProcessor.notifyError(15558, new Object[]{logPathFile}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
        }
        return logPathFile;
    }

    /**
     * Copies the model files to a new directory.
     *
     * @param riscName        - Ignored
     * @param directoryToCopyTo destination
     * @return 0 if all files are copied, -1 if unable to create directory, number of failed copies, otherwise
     */
    public synchronized int exportFiles(String riscName, String directoryToCopyTo) {
        // With no models this returns 0 and creates no directory.
        if (getModels().isEmpty())
            return 0;

        List<String> uncertaintyFileNames = collectFilePaths();

        int copyErrors = 0;
        final String violatorName = "montecarlo";
        final String mcaDirectory = StringUtil.joinPath(directoryToCopyTo, violatorName);
        // Only a SecurityException makes this return -1.
        try {
            new File(mcaDirectory).mkdirs();
        } catch (SecurityException e) {
            ErrorProcessor.notifyError(15550, new Object[]{mcaDirectory}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        for (String each : uncertaintyFileNames) {
            File anyExist = new File(each);
            // Missing files are skipped and not counted as errors.
            if (!anyExist.exists())
                continue;
            // Each target keeps its path relative to the project directory under
            // directoryToCopyTo.
            String localName = StringUtil.relativePath(DataPaths.projectDirectory(), each);
            // Paths containing ".dss" after the first character go through copyFile, which reports
            // by its result. All other files go through copy, which reports by exception.
            if (localName.toLowerCase().indexOf(".dss") > 0) {
                String dssName = StringUtil.joinPath(directoryToCopyTo, localName);
                if (StringUtil.copyFile(new File(each), new File(dssName)) == false) {
                    copyErrors++;
                    ErrorProcessor.notifyError(15553,
                            new Object[]{each, dssName}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            } else {
                final String targetFileName = StringUtil.joinPath(directoryToCopyTo, localName);
                try {
                    StringUtil.copy(each, targetFileName);
                } catch (FileNotFoundException e1) {
                    copyErrors++;
                    ErrorProcessor.notifyError(15551,
                            new Object[]{each}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                } catch (IOException e1) {
                    copyErrors++;
                    ErrorProcessor.notifyError(15551,
                            new Object[]{each}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            }
            // Copying stops after the eleventh failure, so later files are not attempted and the
            // result is at most 11.
            if (copyErrors > 10)
                break;
        }
        uncertaintyFileNames.clear();
        return copyErrors;
    }
    /**
     * Tries to delete files used by the models. <b>Deletes as many as it can when a permission or busy file error occurs!</b>
     *
     * @return 0 if all files deleted, otherwise number of files not deleted
     */
    public int deleteFiles() {
        // Files that do not exist are not counted. Each file that exists but cannot be deleted
        // adds one to the result.
        int deleteErrors = 0;
        List<String> uncertaintyFileNames = collectFilePaths();
        for (String each : uncertaintyFileNames) {
            final String fileNameToDelete = StringUtil.joinPath(project.projectDirectory(), each);
            File toDelete = new File(fileNameToDelete);
            if (toDelete.exists()) {
                if (!toDelete.delete()) {
                    deleteErrors++;
                    ErrorProcessor.notifyError(15552,
                            new Object[]{each}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            }
        }
        uncertaintyFileNames.clear();
        String dataDir = DataPaths.monteCarloDirectory();
        File toDelete = new File(dataDir);
        // Deleting a directory succeeds only when it is empty. The result is ignored, so the Monte
        // Carlo directory stays if any file is left in it.
        toDelete.delete();
        return deleteErrors;
    }




    //--------------------------------------------------------------------------
    // Model Observer support
    //--------------------------------------------------------------------------

    private List<UncertaintyManagerListener> managerListeners() {
        // Takes a snapshot under the observers lock. Callbacks then run without the lock, and
        // listeners may register or unregister during them.
        List<UncertaintyManagerListener> rval = new ArrayList<>();
        synchronized (observers) {
            for (ModelObserver mob : observers) {
                if (mob instanceof UncertaintyManagerListener)
                    rval.add((UncertaintyManagerListener) mob);
            }
        }
        return rval;
    }


    private void fireModelAdded(UncertaintyAnalysis model) {
        // Marks the source modified before listeners run. The replaced and renaming events do not
        // mark it.
        modelModified();
        for (UncertaintyManagerListener mo : managerListeners()) {
            mo.onModelAdded(model);
        }
    }

    private void fireModelRemoving(UncertaintyAnalysis model) {
        for (UncertaintyManagerListener mo : managerListeners()) {
            mo.onModelRemoving(model);
        }
    }

    private void fireModelRemoved(String name) {
        modelModified();
        for (UncertaintyManagerListener mo : managerListeners()) {
            mo.onModelRemoved(name);
        }
    }

    private void fireModelReplaced(UncertaintyAnalysis model) {
        for (UncertaintyManagerListener mo : managerListeners()) {
            mo.onModelReplaced(model);
        }
    }

    private void fireRenaming(UncertaintyAnalysis model, String newName) {
        for (UncertaintyManagerListener mo : managerListeners()) {
            mo.onModelRenaming(model, newName);
        }
    }

    private void fireRenamed(UncertaintyAnalysis model, String oldName) {
        modelModified();
        for (UncertaintyManagerListener mo : managerListeners()) {
            mo.onModelRenamed(model, oldName);
        }
    }

    /**
     * Static. It reads only the basin and meteorologic names, without building models. Unreadable
     * files and files without both names are skipped.
     */
    public static Set<ModelNames> loadModelNames() {
        Set<ModelNames> ret = new HashSet<>();
        File dataDirectory = new File(DataPaths.monteCarloDirectory());
        FileFilter filter = new McaFileFilter();
        File[] fileList = dataDirectory.listFiles(filter);
        if (fileList == null) {
            return ret;
        }
        for (File file : fileList) {
            try {
                ModelNames names = readModelNames(file);
                if (names == null) {
                    continue;
                }
                ret.add(names);
            }
            catch (IOException ioe) {
                // Ignore files we can't handle
            }
        }
        return ret;
    }

    /**
     * Returns null for an unreadable file or when both names are not found with non-blank values.
     */
    private static ModelNames readModelNames(File file) throws IOException {
        ModelNames ret = null;
        if (!file.canRead()) {
            return null;
        }
        BufferedReader infile;
        try {
            infile = HmsTextFiles.openReader(file);
        } catch (FileNotFoundException e) {
            System.out.println("File Not Found Exception: " + file.getName());
            System.out.println(e.getMessage());
            e.printStackTrace();
            throw e;
        }
        List<ParameterLine> pars = new ArrayList<>(30);
        try {
            int eofResult = StringUtil.readParameters(infile, pars, false, false);
            if (eofResult == 0) {
                ErrorProcessor.notifyError(15556, new Object[]{file.getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                throw new IOException();
            }
            String basinName = "";
            String meteorologicName = "";
            for (ParameterLine each : pars) {
                if (each.key.equalsIgnoreCase("BasinModelName")) {
                    basinName = each.value;
                } else if (each.key.equalsIgnoreCase("MetModelName")) {
                    meteorologicName = each.value;
                }
                // Keeps scanning until both names have been seen with non-blank values. The first
                // complete pair wins.
                if (basinName.isBlank() || meteorologicName.isBlank()) {
                    continue;
                }
                ret = new ModelNames(basinName, meteorologicName);
                break;
            }
        } finally {
            infile.close();
        }
        return ret;
    }

    @Override
    public List<? extends ComputeSpecification> getComputeSpecifications() {
        // Exposes the same live list as the compute specifications.
        return models;
    }
}
