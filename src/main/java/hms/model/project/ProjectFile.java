package hms.model.project;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.met.MeteorologicModel;
import hms.model.text.HmsTextFiles;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A representation of a project file, which keeps track of all of the model
 * objects and timing controls for a project.
 *
 */
public class ProjectFile {

    // ------------------------------------------------------------------------
    // Hidden member objects
    // ------------------------------------------------------------------------
    private List<ControlInfo> basinEntries;
    private List<ControlInfo> precipEntries;
    private List<ControlInfo> controlEntries;
    private List<SimulationRun> runs;

    private String projectName;
    private String description;
    private String directory;   // directory containing project file, not file path itself
    
    private String dssFileName;

    /**
     * Constructor for a ProjectFile object
     *
     * @param name name of the HmsProject
     * @param desc description of the HmsProject
     * @param pDirectory directory where the project file is located
     */
    public ProjectFile(String name, String desc, String pDirectory) {

        // remember the arguments
        this.projectName = name;
        this.description = desc;
        this.directory = pDirectory;

        // initialize HMS members
        dssFileName = "";
        // The lists are created before loadProject() runs because loadEntries() and loadRuns()
        // append to them. If the project file is missing, they stay empty.
        basinEntries = new ArrayList<>();
        precipEntries = new ArrayList<>();
        controlEntries = new ArrayList<>();
        runs = new ArrayList<>();

        // load the specified project file
        loadProject();
    }

    // ------------------------------------------------------------------------
    // ProjectFile Methods -- Access Functions
    // ------------------------------------------------------------------------
    /**
     * Returns the title associated with this HmsProject. 
     *
     * @return the title associated with this HmsProject.
     */
    private String getProjectName() {
        return projectName;
    }

    /**
     * Returns the directory associated with this HmsProject. 
     *
     * @return the directory associated with this HmsProject.
     */
    private String getDirectory() {
        return directory;
    }

    /**
     * Returns the description associated with this HmsProject. 
     *
     * @return the description associated with this HmsProject.
     */
    private String getDescription() {
        return description;
    }

    /**
     * @return the basin model entries read from the project file
     */
    public List<ControlInfo> getBasinEntries() {
        return basinEntries;
    }

    /**
     * @return the meteorologic model entries read from the project file
     */
    public List<ControlInfo> getPrecipEntries() {
        return precipEntries;
    }

    /**
     * @return the control specification entries read from the project file
     */
    public List<ControlInfo> getControlEntries() {
        return controlEntries;
    }

    /**
     * @return the simulation runs read from the run file
     */
    public List<SimulationRun> getRuns() {
        return runs;
    }

    /**
     * Updates a basin model list entry.
     *
     * @param model the basin model whose entry is updated
     */
    public void updateBasinEntry(BasinModel model) {

        // Entries are matched by name with the shared collator, so any names the collator treats
        // as equal reach the same entry. A match keeps its place in the list, and an unmatched
        // model adds a new entry at the end.
        ControlInfo entry = null;
        boolean found = false;

        for (ControlInfo info : basinEntries) {

            if (DataPaths.getCollator().compare(info.getName(), model.name()) == 0) {
                entry = info;
                found = true;
                break;
            }
        }

        if (!found) {
            entry = new ControlInfo();
            basinEntries.add(entry);
        }

        if (entry != null) {
            // The name is written again even on a match, so the stored name takes the model's
            // exact spelling.
            entry.setName(model.name());
            entry.setDescription(model.description());
            entry.setFileName(model.getFileName());
        }
    }

    /**
     * Updates a precipitation model list entry.
     *
     * @param model the precipitation model whose entry is updated
     */
    public void updatePrecipEntry(MeteorologicModel model) {

        // This uses the same matching rule as updateBasinEntry, but against the precipitation
        // list.
        ControlInfo entry = null;
        boolean found = false;

        for (ControlInfo info : precipEntries) {

            if (DataPaths.getCollator().compare(info.getName(), model.name()) == 0) {
                entry = info;
                found = true;
                break;
            }
        }

        if (!found) {
            entry = new ControlInfo();
            precipEntries.add(entry);
        }

        if (entry != null) {
            entry.setName(model.name());
            entry.setDescription(model.description());
            entry.setFileName(model.getFileName());
        }
    }

    /**
     * Updates a timing control list entry.
     *
     * @param page the timing control whose entry is updated
     */
    public void updateControlEntry(TimingControl page) {

        // This uses the same matching rule as updateBasinEntry, but against the timing control
        // list.
        ControlInfo entry = null;
        boolean found = false;

        for (ControlInfo info : controlEntries) {

            if (DataPaths.getCollator().compare(info.getName(), page.name()) == 0) {
                entry = info;
                found = true;
                break;
            }
        }

        if (!found) {
            entry = new ControlInfo();
            controlEntries.add(entry);
        }

        if (entry != null) {
            entry.setName(page.name());
            entry.setDescription(page.description());
            entry.setFileName(page.getFileName());
        }
    }

    /**
     * Adds a scheduled run to the list of known runs.
     *
     * @param run the scheduled run to be added
     */
    public void addRun(SimulationRun run) {

        // remove any equivalent item from the list of runs
        for (SimulationRun sr : runs) {
            // At most one earlier run with an equal name is removed, so a run with an existing
            // name replaces it and moves to the end of the list. The break is required: going on
            // with the for-each loop after remove() would throw ConcurrentModificationException.
            if (DataPaths.getCollator().compare(sr.getName(), run.getName()) == 0) {
                runs.remove(sr);
                break;
            }
        }

        // add the specified item to the list of runs
        runs.add(run);
    }

    // ------------------------------------------------------------------------
    // ProjectFile Methods -- Miscellaneous Functions
    // ------------------------------------------------------------------------
    /**
     * Creates a new timing control resource (file) relative to the current
     * project's directory.
     *
     * @param name name of timing control
     * @param startTime the start of the simulation period
     * @param endTime the end of the simulation period
     * @param intervalMinutes the simulation time step interval, in minutes
     * @return the newly created timing control resource.
     */
    public TimingControl createControl(String name, LocalDateTime startTime, LocalDateTime endTime, int intervalMinutes) {

        // create the timing control resource
        TimingControl control = new TimingControl(name);

        // set its contents
        control.setStartDateTime(startTime);
        control.setEndDateTime(endTime);
        control.setTimeInterval(intervalMinutes);

        // supply the resource with a control name, matching the user-specified name
        String fileName = StringUtil.withSuffix(name, ".control");
        control.setFileName(fileName);

        // everything is set -- save the control file
        control.save(StringUtil.joinPath(getDirectory(), fileName));

        // all done -- return the newly created file
        return control;
    }

    /**
     * Returns the DSS file name for the current project file.
     * <p>
     * @return the DSS file name specified for the current project file.
     */
    public String getDssFileName() {
        return dssFileName;
    }

    /**
     * Sets the DSS file name to be used for the current project file.
     * <p>
     * @param name The file name to be used for the specified project
     * file
     */
    public void setDssFileName(String name) {
        dssFileName = name;
    }

    /**
     * Returns the file path for the current project
     *
     * @return the file path for the current project.
     */
    private String getProjectFilePath() {
        // The path is the project name with the .hms suffix, inside the project directory. save()
        // and both loaders derive it the same way, so all three use the same file.
        String fileName = StringUtil.withSuffix(getProjectName(), ".hms");
        return StringUtil.joinPath(getDirectory(), fileName);
    }

    /**
     * Saves the current HmsProject file.
     *
     * @return 0 if the project file was saved, -1 if the project file could
     * not be created or written.
     */
    public int save() {
        String filePath = getProjectFilePath();
        File file = new File(filePath);

        // create the output file (if need be)
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ioe) {
                Object[] temp = new Object[1];
                temp[0] = (Object) filePath;
                ErrorProcessor.notifyError(10178,
                        temp, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
        }

        if (!file.canWrite()) {
            Object[] temp = new Object[1];
            temp[0] = (Object) filePath;
            ErrorProcessor.notifyError(10162,
                    temp, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        PrintWriter writer = null;
        try {
            writer = HmsTextFiles.openPrintWriter(file);
            // save the scalar elements

            writer.println("Project: " + getProjectName());
            writer.println("     Description: " + getDescription());
            writer.println("     Version: " + AppVersion.getVersionString(3));
            // This records the separator of the platform that saved the file.
            writer.println("     Filepath Separator: " + System.getProperty("file.separator"));
            writer.println("     DSS File Name: " + StringUtil.normalizePath(getDssFileName()));
            writer.println("End:");
            writer.println();

            // now save the list elements
            for (ControlInfo info : precipEntries) {
                writer.println("Precipitation: " + info.getName());
                writer.println("     FileName: " + info.getFileName());
                writer.println("     Description: " + info.getDescription());
                writer.println("End:");
                writer.println();
            }

            for (ControlInfo info : basinEntries) {
                writer.println("Basin: " + info.getName());
                writer.println("     FileName: " + info.getFileName());
                writer.println("     Description: " + info.getDescription());
                writer.println("End:");
                writer.println();
            }

            for (ControlInfo info : controlEntries) {
                writer.println("Control: " + info.getName());
                writer.println("     FileName: " + info.getFileName());
                writer.println("     Description: " + info.getDescription());
                writer.println("End:");
                writer.println();
            }
        } catch (IOException ioe) {
            Object[] temp = new Object[1];
            temp[0] = (Object) filePath;
            ErrorProcessor.notifyError(10178,
                    temp, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        } finally {
            if (writer != null) {
                writer.close();
            }

        }

        // now save the run file
        saveRuns();

        return 0;
    }

    /**
     * Loads the HmsProject file for the specified HmsProject.
     */
    private void loadProject() {
        String filePath = getProjectFilePath();
        File file = new File(filePath);
        // A missing file is not an error. The project starts with empty lists and no runs.
        if (!file.exists()) {
            return;
        }

        BufferedReader reader = null;
        try {
            reader = HmsTextFiles.openReader(filePath);

            // --------------------------------------------------------
            // load the scalar elements
            // --------------------------------------------------------
            // read the parameter lines and get to work
            List<ParameterLine> parameterLines = new ArrayList<>(25);
            // Only the first group, the scalar block, is read here. A result of 0 means nothing
            // could be read, and the entries and runs are then not loaded.
            int result = StringUtil.readParameterLines(reader, parameterLines, false, false);
            if (result == 0) {
                Object[] arg = new Object[1];
                arg[0] = (Object) filePath;
                ErrorProcessor.notifyError(10174,
                        arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return;
            }

            // parse this information
            for (ParameterLine parameterLine : parameterLines) {
                // Keys match regardless of case. Of the scalar fields, only DssFileName is kept;
                // the rest are marked done and dropped.
                if (parameterLine.key.equalsIgnoreCase("Project")) {
                    // project name field, not used
                    parameterLine.done = true;
                } else if (parameterLine.key.equalsIgnoreCase("Description")) {
                    // description field, not used
                    parameterLine.done = true;
                } else if (parameterLine.key.equalsIgnoreCase("Version")) {
                    // not used
                    parameterLine.done = true;
                } else if (parameterLine.key.equalsIgnoreCase("FilepathSeparator")) {
                    // not used
                    parameterLine.done = true;
                } else if (parameterLine.key.equalsIgnoreCase("DefaultDssFileName")) {
                    // not used
                    parameterLine.done = true;
                } else if (parameterLine.key.equalsIgnoreCase("DssFileName")) {
                    setDssFileName(parameterLine.value);
                    parameterLine.done = true;
                } else if (parameterLine.key.equalsIgnoreCase("TimeZoneID")) {
                    // not used
                    parameterLine.done = true;
                } else if (parameterLine.key.equalsIgnoreCase("End")) {
                    // ignore this
                    parameterLine.done = true;
                }
            }
        } catch (IOException ioe) {
            Object[] arg = new Object[1];
            arg[0] = (Object) filePath;
            ErrorProcessor.notifyError(10203,
                    arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return;
        } finally {
            try {
                // If openReader() threw, reader is still null. That NullPointerException is caught
                // and logged, so it cannot hide the error already reported.
                reader.close();
            } catch (IOException ioe) {
                Object[] arg = new Object[1];
                arg[0] = (Object) filePath;
                ErrorProcessor.notifyError(10203,
                        arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } catch (NullPointerException npe) {
                Logger logger = Logger.getAnonymousLogger();
                logger.log(Level.WARNING, npe, npe::getMessage);
            }
        }

        // load the list elements into memory
        loadEntries();

        loadRuns();
    }

    /**
     * This method loads the ControlInfo elements from the project file into
     * memory. The summary elements are kept in the in-memory lists:
     * basinEntries, precipEntries, and controlEntries.
     *
     * @return false if the project file does not exist or is empty, true
     * otherwise.
     */
    protected boolean loadEntries() {
        // open the specified file
        String filePath = getProjectFilePath();
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        BufferedReader reader = null;
        try {
            // The file is reopened from the start, so the first readParameterLines() call only
            // moves past the scalar block, which loadProject() already handled.
            reader = HmsTextFiles.openReader(filePath);

            // read until we reach the last line
            List<ParameterLine> parameterLines = new ArrayList<>(25);
            int result = StringUtil.readParameterLines(reader, parameterLines, false, false);
            if (result == 0) {
                Object[] temp = new Object[1];
                temp[0] = (Object) filePath;
                ErrorProcessor.notifyError(10174,
                        temp, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return false;
            }

            // Each later call yields one entry block, and the loop ends when a call returns 0.
            while (StringUtil.readParameterLines(reader, parameterLines, false, false) != 0) {
                // create a new ControlInfo element
                ControlInfo info = new ControlInfo();
                // The type codes are 1 for Basin, 2 for Precipitation and 3 for Control, and 0
                // means no type keyword was found. A block with none of the three is dropped, and
                // if a block has several, the last one decides.
                int type = 0;

                // load the ControlInfo element
                for (int j = 0; j < parameterLines.size(); j++) {
                    ParameterLine pl = parameterLines.get(j);
                    // Lines already marked done are skipped, so no line is applied twice.
                    if (pl.done) {

                        // ignore this
                    } else if (pl.key.equalsIgnoreCase("Basin")) {
                        type = 1;
                        info.setName(pl.value);
                        pl.done = true;
                    } else if (pl.key.equalsIgnoreCase("Precipitation")) {
                        type = 2;
                        info.setName(pl.value);
                        pl.done = true;
                    } else if (pl.key.equalsIgnoreCase("Control")) {
                        type = 3;
                        info.setName(pl.value);
                        pl.done = true;
                    } else if (pl.key.equalsIgnoreCase("Description")) {
                        // Repeated Description lines are joined with one space, so "Upper"
                        // followed by "reach" becomes "Upper reach".
                        if (info.getDescription().length() > 0) {
                            info.setDescription(info.getDescription().concat(" "));
                        }
                        info.setDescription(info.getDescription().concat(pl.value));
                        pl.done = true;
                    } else if (pl.key.equalsIgnoreCase("Filename")) {
                        info.setFileName(pl.value);
                        pl.done = true;
                    } else if (pl.key.equalsIgnoreCase("lastmodifieddate")) {
                        info.setLastModifiedDate(pl.value);
                        pl.done = true;
                    } else if (pl.key.equalsIgnoreCase("lastmodifiedtime")) {
                        info.setLastModifiedTime(pl.value);
                        pl.done = true;
                    } else if (pl.key.equalsIgnoreCase("End")) {
                        // ignore this
                        pl.done = true;
                    }
                }

                // add this element to the appropriate in-memory list
                if (type == 1) {
                    basinEntries.add(info);
                } else if (type == 2) {
                    precipEntries.add(info);
                } else if (type == 3) {
                    controlEntries.add(info);
                }
            }
        } catch (IOException ioe) {
            Object[] temp = new Object[1];
            temp[0] = (Object) filePath;
            ErrorProcessor.notifyError(10203,
                    temp, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } finally {
            try {
                // Same as in loadProject(): reader is null when opening failed, and the
                // NullPointerException is only logged.
                reader.close();
            } catch (IOException ioe) {
                Object[] temp = new Object[1];
                temp[0] = (Object) filePath;
                ErrorProcessor.notifyError(10203,
                        temp, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } catch (NullPointerException npe) {
                Logger logger = Logger.getAnonymousLogger();
                logger.log(Level.WARNING, npe, npe::getMessage);
            }
        }

        // read errors, if any, have already been reported
        return true;
    }

    /**
     * Returns the path for the file that contains the runs list for
     * the current HmsProject.
     *
     * @return the path for the file that contains the runs list for
     * the current HmsProject.
     */
    private String getRunFilePath() {
        // The run file takes its name from the current DataStore, not from projectName, so a
        // current store must exist. For example, a store named Flood gives Flood with the .run
        // suffix, in the project directory.
        String fileName = StringUtil.withSuffix(DataStore.getCurrent().name(), ".run");
        String filePath = StringUtil.joinPath(
                getDirectory(),
                fileName);
        return filePath;
    }

    /**
     * Saves the scheduled runs of this project to the run file.
     */
    private void saveRuns() {
        String filePath = getRunFilePath();
        File file = new File(filePath);
        if (!file.exists()) {
            // A failure to create the file is only logged. The canWrite() check below then reports
            // the problem to the user.
            try {
                file.createNewFile();
            } catch (IOException ioe) {
                Logger logger = Logger.getAnonymousLogger();
                logger.log(Level.WARNING, ioe, ioe::getMessage);
            }
        }

        // make sure we have write access to the run file
        if (!file.canWrite()) {
            Object[] arg = new Object[1];
            arg[0] = (Object) filePath;
            ErrorProcessor.notifyError(10953,
                    arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return;
        }

        PrintWriter writer = null;
        try {
            // The file is rewritten with every run's summary, in list order.
            writer = HmsTextFiles.openPrintWriter(file);

            // save each scheduled run
            for (SimulationRun run : runs) {

                // save this run's summary
                run.writeSummary(writer);
            }
        } catch (IOException ioe) {
            System.out.println("File IO Exception: " + filePath);
            System.out.println(ioe.getMessage());
            ioe.printStackTrace();
            Object[] arg = new Object[1];
            arg[0] = filePath;
            ErrorProcessor.notifyError(10954,
                    arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Initializes the collection of scheduled runs based on the information
     * stored in the associated file.
     */
    private void loadRuns() {

        // make sure that the specified file exists
        String filePath = getRunFilePath();
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        BufferedReader reader = null;
        try {
            reader = HmsTextFiles.openReader(filePath);

            // initialize local variables
            List<ParameterLine> parameterLines = new ArrayList<>();
            SimulationRun run = null;

            // load the runs for this file
            String separator = System.getProperty("file.separator");
            // Each group is one run and must begin with a "run" key, in any letter case. Otherwise
            // error 12310 is reported and reading stops, and any runs loaded so far are kept.
            while (StringUtil.readParameterLines(reader, parameterLines, false, false) != 0) {

                // the first element specifies the run
                ParameterLine param = parameterLines.get(0);
                if (param.key.compareToIgnoreCase("run") == 0) {
                    run = new SimulationRun(param.value);
                    param.done = true;
                } else {
                    Object[] arg = new Object[1];
                    arg[0] = filePath;
                    ErrorProcessor.notifyError(12310,
                            arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    return;
                }

                run.loadProperties(parameterLines, separator);

                // add the specified run to the list of scheduled runs
                addRun(run);
            }
        } catch (IOException ioe) {
            Object[] arg = new Object[1];
            arg[0] = filePath;
            ErrorProcessor.notifyError(10203,
                    arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } finally {
            try {
                // reader is null when openReader() threw, and that case falls to the
                // NullPointerException handler.
                reader.close();
            } catch (IOException ioe) {
                System.out.println("File IO Exception: " + filePath);
                System.out.println(ioe.getMessage());
                ioe.printStackTrace();
            } catch (NullPointerException npe) {
                Logger logger = Logger.getAnonymousLogger();
                logger.log(Level.WARNING, npe, npe::getMessage);
            }
        }
    }

}
