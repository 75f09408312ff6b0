package hms.model;

import hec.heclib.dss.HecDataManager;

import hms.AppVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.map.MapPanel;
import hms.model.basin.BasinProxy;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.TextSize;
import hms.model.met.MetFile;
import hms.model.project.ControlInfo;
import hms.model.project.ProjectTransferListener;
import hms.model.text.HmsTextFiles;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.StringUtil;
import hms.util.TaskRunner;
import hms.basin.task.GarbageCollectTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * This class keeps the project list, the recent list, the current project and the screen layout,
 * and persists them to the program file. Operations on the current project run under a reentrant
 * lock because they call one another, for example openProject calling closeProject.
 */
public class ProjectManager {
    private static final Logger logger = Logger.getLogger(ProjectManager.class.getName());
	public static final String projectsFileName = "projects%s.hms".formatted(AppVersion.fileSuffix());
	protected Project currentProject;
	protected String programFilePath;
	protected boolean modified;
	protected ProgramSettings programSettingsData;
	protected boolean noSave;
	protected ArrayList<ControlInfo> projects;
	protected ArrayList<ControlInfo> recentProjects;
	protected ArrayList<ProjectObserver> observers;
	/**
	 * The lock is reentrant because locked methods such as copyProject and backupProject call
	 * closeProject and openProject, which lock again.
	 */
	private ReentrantLock lock;

	// Screen settings data. Only non-negative values are saved (except screenMaximized)
	public double screenX = -1;
	public double screenY = -1;
	public int screenWidth = -1;
	public int screenHeight = -1;
	public String screenMaximized = "normal";
	public int splitVertical = -1;
	public int splitExplorer = -1;
	public int splitMessage = -1;
	
	public ProjectManager(boolean openLastProject) {
		currentProject = null;
		modified = false;
		noSave = false;
		lock = new ReentrantLock();
		programSettingsData = new ProgramSettings();
		projects = new ArrayList<ControlInfo>();
		recentProjects = new ArrayList<ControlInfo>();
		observers = new ArrayList<ProjectObserver>();
		
		// The program file is made to exist before reading, so a first start reads the default
		// settings written there.
		programFilePath = ensureProjectFile();
		// This runs before any project is opened below, so DSS access made while opening already
		// has this setting.
		HecDataManager.zset ("PROGRAM", "HECHMS", 0);
		
		// read program settings
		File file = new File(programFilePath);
		if (file.exists() && file.canRead()) {
			try (BufferedReader reader = HmsTextFiles.openReader(programFilePath)) {
				List<ParameterLine> lines = new ArrayList<>(25);
				ControlInfo control = null;
				// readParameterLines fills lines with one batch and returns 0 at end of input.
				// Keys are compared without spaces or colons, so "File Name:" and "Recent
				// Projects:" written by saveValues are matched here as Filename and
				// RecentProjects.
				while (StringUtil.readParameterLines(reader, lines, false, false) != 0) {
					for (ParameterLine t : lines) {
						if (t.done) {
							continue;
						}
						// Each line is handled once through t.done. Section readers called below
						// mark the lines they consume within the same batch, so this loop skips
						// them afterwards.
						if (t.key.equalsIgnoreCase("Project")) {
							// Create a new project control data object and save the
							// project name.
							// This is done as a new Project data object because we
							// need to identify the project directory and project description
							// that go with this project name.
							control = new ControlInfo();
							control.setName(t.value);
							t.done = true;
						} else if (t.key.equalsIgnoreCase("Description")) {
							// Save the project description if control project data
							// object exists.
							if (control != null) {
							    // Repeated Description lines in one block are joined with a single
							    // space, e.g. "Upper" then "basin" gives "Upper basin".
							    if (control.getDescription() != null && control.getDescription().length() > 0) {
							        control.setDescription(control.getDescription().concat(" "));
							        control.setDescription(control.getDescription().concat(t.value));
							    }
							    else {
							        control.setDescription(t.value);
							    }
								t.done = true;
							}
						} else if (t.key.equalsIgnoreCase("Filename")) {
							// Save the project file name if control project data object
							// exists.
							if (control != null) {
								control.setFileName(t.value);
								t.done = true;
							}
						} else if (t.key.equalsIgnoreCase("End")) {
							// As we encounter the "End", add the new project control data
							// object to the internal collection.
							t.done = true;
							// A block is kept only if both name and file name are non-empty and
							// the file exists. If the name or file name is empty, control is left
							// as it is, and later Description lines keep appending to it until the
							// next Project line replaces it.
							if (control != null && control.getName().length() > 0 && control.getFileName().length() > 0) {
							    if (new File(control.getFileName()).exists())
							        projects.add(control);
								control = null;
							}
						} else if (t.key.equalsIgnoreCase("DefaultAttributes"))
							// Ignored entry
							t.done = true;
						else if (t.key.equalsIgnoreCase("RecentProjects")) {
							readRecentProjects(lines);
							t.done = true;
						}
						
						// Read Screen Settings.
						else if (t.key.equalsIgnoreCase("ScreenSettings")) {
							readScreenSettings(lines);
							t.done = true;
						}
						
						// Read Default Settings.
						else if (t.key.equalsIgnoreCase("ProgramSettings")) {
							programSettingsData.loadSettings(lines);
							t.done = true;
						} else if (t.key.equalsIgnoreCase("DefaultUnitSystem")) {
							// Ignored entry
							t.done = true;
						} else if (t.key.equalsIgnoreCase("DefaultBasinUnitSystem")) {
							// Ignored entry
							t.done = true;
						} else if (t.key.equalsIgnoreCase("DefaultMeteorologyUnitSystem")) {
							// Ignored entry
							t.done = true;
						} else if (t.key.equalsIgnoreCase("DefaultLossRate")) {
							// Ignored entry
							t.done = true;
						} else if (t.key.equalsIgnoreCase("DefaultTransform")) {
							// Ignored entry
							t.done = true;
						} else if (t.key.equalsIgnoreCase("DefaultRoute")) {
							// Ignored entry
							t.done = true;
						} else if (t.key.equalsIgnoreCase("DefaultBaseflow")) {
							// Ignored entry
							t.done = true;
						} else if (t.key.equalsIgnoreCase("DefaultPrecip")) {
							// Ignored entry
							t.done = true;
						} else if (t.key.equalsIgnoreCase("EnableFlowRatio")) {
							// Ignored entry
							t.done = true;
						} else if (t.key.equalsIgnoreCase("EnableEvapotranspiration")) {
							// Ignored entry
							t.done = true;
						} else if (t.key.equalsIgnoreCase("ComputeLocalFlowAtJunctions")) {
						    // Ignored entry
                            t.done = true;
						} else if (t.key.equalsIgnoreCase("MissingFlowToZero")) {
						    // Ignored entry
                            t.done = true;
						}

						// Any key no branch claimed is reported as note 10001, including a
						// Description or Filename that appears outside a Project block.
						if (!t.done) {
							ErrorProcessor.notifyError(10001,
								new Object[]{t.key, t.value}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
						}
					}
				}
			} catch (IOException ex) {
				logger.log(Level.WARNING, ex, ex::getMessage);
				System.out.println("File IO Exception: " + programFilePath);
				System.out.println(ex.getMessage());
				ex.printStackTrace();
			}
		} else
			// The program file does not exist and must be created.
			modified = true;

		// Specify settings that are static in DataStore
		DataStore.applySettings(programSettingsData);

		// Make sure each project exists on the file system.  Note: this does
		// not make sure that the directories have any contents other than the
		// project .hms file.
		Iterator<ControlInfo> iter = projects.iterator();
		// After this loop the project list holds only entries whose .hms file exists at
		// construction time.
		while (iter.hasNext()) {
			ControlInfo project = iter.next();
			File fp = new File(project.getFileName());
			if (!fp.exists())
				iter.remove();
		}
		
		// If we are opening the last project opened, do it here.
		if (openLastProject && programSettingsData.isOpenLastProject()) {
	        // The most recent project is preferred. The first entry of the project list is used
	        // only when the recent list is empty.
	        if (recentProjects != null && recentProjects.size() > 0) {
	            ControlInfo control = recentProjects.get(0);
	            File projectFile = new File(control.getFileName());
	            HashMap<String, String> globalDataMap = new HashMap<String, String>();
	            // Only the name and the parent directory are passed, and openProject rebuilds the
	            // path as directory + name + ".hms". An entry whose stored file name differs from
	            // that form opens a different file.
	            openProject(control.getName(), projectFile.getParent(), control.getDescription(), globalDataMap); 
	        }
	        else if (projects != null && projects.size() > 0) {
	            ControlInfo control = projects.get(0);
	            File projectFile = new File(control.getFileName());
	            HashMap<String, String> globalDataMap = new HashMap<String, String>();
                openProject(control.getName(), projectFile.getParent(), control.getDescription(), globalDataMap); 	            
	        }
		}
	}

	/**
	 * This method closes the currently opened project and saves the program
	 * file if it has been modified.
	 */
	public void close() {
		// The project is closed first so a changed description sets modified before the dirty
		// check.
		closeProject();

		// Save the program file if it has been modified.
		if (dirty())
			saveValues();
	}

	/**
	 * This method sets the "noSave" flag to indicate whether to save the
	 * current list of projects.
	 * 
	 * @param noSave If true do not save, otherwise save the project list.
	 */
	public void setNoSave(boolean noSave) {
		this.noSave = noSave;
	}

	/**
	 * This method handles changes to the settings in the internal cache.
	 * 
	 * @param settings The new settings.
	 */
	public void setProgramSettings(ProgramSettings settings) {
		// The settings are copied into the existing object, so references returned by
		// programSettings() stay valid. Observers are called on a copy of the list so they can
		// unregister during the callback.
		programSettingsData.copyFrom(settings);
		// Notify observers.
		for (ProjectObserver observer: new ArrayList<ProjectObserver>(observers)) {
			observer.onRegistryChanged(programSettingsData);
		}
	}

	/**
	 * This method returns a pointer to the current project that is opened. A
	 * null value can be returned if there is no current project.
	 * 
	 * @return A pointer to the current project.
	 */
	public Project project() {
		// The lock makes this wait for an open, close or copy in progress.
		lock.lock();
        try
        {
            return (currentProject);
        }
        finally {
            lock.unlock();
        }
	}

	/**
	 * This method determines whether the project control data provided is
	 * already in the collection.
	 * 
	 * @param control The control data to check.
	 * 
	 * @return True if the project data was found, otherwise false.
	 */
	public boolean projectExists(ControlInfo control) {
		lock.lock();
        try {
            boolean found = false;
            for (ControlInfo info: projects) {
                if (DataPaths.nameComparator().equals(info.getName(), control.getName())) {
                    if (info.getFileName().length() > 0 && control.getFileName().length() > 0) {
                        if (info.getFileName().compareTo(control.getFileName()) == 0) {
                            found = true;
                            break;
                        }
                    }
                }
            }
            return found;
        } finally {
            lock.unlock();
        }
	}

	/**
	 * This method returns a copy of the list of projects. For each project in
	 * the list, a ControlInfo object will exist for each unique project name
	 * and directory.
	 * 
	 * @return A copy of the current list of project name, directory pairs.
	 */
	public ArrayList<ControlInfo> projectList() {
	    lock.lock();
	    try {
    		// This is a shallow copy: the list is new but the ControlInfo entries are shared with
    		// the internal list.
    		ArrayList<ControlInfo> projectList = new ArrayList<ControlInfo>();
    		projectList.addAll(projects);
            return (projectList);
	    } finally {
	        lock.unlock();
	    }
	}

	/**
	 * @return A list of recently opened projects.
	 */
	public ArrayList<ControlInfo> recentProjectList() {
	    // This returns the live list, not a copy, and without taking the lock.
	    return recentProjects;
	}
	
	/**
	 * This method returns a pointer to the ProgramSettings object that contains 
	 * the current registry settings.
	 * 
	 * @return A pointer to the ProgramSettings object.
	 */
	public ProgramSettings programSettings() {
		return programSettingsData;
	}

	/**
	 * This method determines whether the contents of the private data contained
	 * by the current ProjectManager object has been modified. True is returned
	 * if any project has been added, removed or modified since this object was
	 * created, otherwise false is returned.
	 * 
	 * @return True if the contents of the private data have been modified,
	 *         otherwise false.
	 */
	public boolean dirty() {
		boolean isDirty = modified;
		
		// Check program settings class and set dirty if needed.
		if (programSettingsData.isDirty())
			isDirty = true;
		
		return isDirty;
	}

	/**
	 * This method opens an existing project file and creates a Project object
	 * from the data stored in the file. A null pointer is returned if an error
	 * occurs. If successful, this method creates the project and also inserts
	 * the project control data onto the list of recent projects.
	 * 
	 * @param projectFile
	 *            Name of an existing project file.
	 * @param globalDataMap
	 *            Map of global application data.
	 * 
	 * @return Pointer to the newly created Project object.
	 */
	public Project openProject(File projectFile, HashMap<String, String> globalDataMap) {
		// Read project information from file.
		if (!projectFile.exists()) {
			ErrorProcessor.notifyError(10011, new Object[]{projectFile.getName()}, 
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return (null);
		} else if (!projectFile.canRead()) {
			ErrorProcessor.notifyError(10004, new Object[]{projectFile.getName()}, 
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return (null);
		} else if (!projectFile.canWrite()) {
			ErrorProcessor.notifyError(10018, new Object[]{projectFile.getName()}, 
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return (null);
		}

		try (BufferedReader reader = HmsTextFiles.openReader(projectFile)) {
			List<ParameterLine> lines = new ArrayList<>(25);
			// Read lines from the file until we find a "Project:" line. The
			// next is the description line.
			StringUtil.readParameterLines(reader, lines, false, false);
			String title2 = "";
			String desc = "";
			// Only the first batch of parameter lines is scanned. The last Project value seen
			// before the first Description wins, and the title stays empty if no Project line
			// appears.
			for (ParameterLine t : lines) {
				if (t.key.compareToIgnoreCase("Project") == 0) {
					title2 = t.value;
				} else if (t.key.compareToIgnoreCase("Description") == 0) {
					desc = t.value;
					break;
				}
			}
			// The project is reopened from its Project line title plus the file's directory, so
			// the path actually opened is directory + title + ".hms". For example, /work/Alpha.hms
			// containing "Project: Beta" opens /work/Beta.hms.
			return openProject(title2, projectFile.getParent(), desc, globalDataMap);
		} catch (IOException ex) {
			logger.log(Level.WARNING, ex, ex::getMessage);
			// Error reading the file. Notify client and exit.
			ErrorProcessor.notifyError(10011, new Object[]{projectFile.getName()}, 
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return (null);
		}
	}

	/**
	 * This method opens a project, creating it if the project file does not
	 * exist yet, and returns a pointer to it. If an error occurs, null is
	 * returned. If successful, this method also inserts the project control
	 * data onto the list of recent projects.
	 * 
	 * @param title
	 *            Short name for the project.
	 * @param directory
	 *            Directory that will contain the project file.
	 * @param description
	 *            Description for the project.
	 * @param globalDataMap
	 *            Map of GlobalData values to avoid creating new DSS files with
	 *            default globalData values.
	 * 
	 * @return Pointer to the newly created Project object.
	 */
	public Project openProject(String title, String directory, String description, HashMap<String, String> globalDataMap) {
	    lock.lock();
	    try {
            // If there is already a project opened, close it before processing the
            // request.
            String olPrjName = null;
            String oldProjectFilePath = null;
            if (currentProject != null) {
                // Reopening the project that is already open returns it without closing. The name
                // uses the data path comparator and the directory is compared ignoring case.
                if (DataPaths.nameComparator().equals(currentProject.name(), title)
                        && (currentProject.projectDirectory().compareToIgnoreCase(directory) == 0))
                    // The specified project is already opened.
                    return (currentProject);
                olPrjName = currentProject.name();
                oldProjectFilePath = currentProject.projectFileName();
                // Close the currently open project.
                closeProject();
            }
    
            // Make sure the project title is not reserved.
            if (isReservedProjectName(title)) {
                ErrorProcessor.notifyError(10003, new Object[]{title}, 
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                // After a failed open, the previous project is restored only as a blank Project
                // built from its name and file path, and only if its lock is free again.
                // closeProject has already released that lock above.
                if (olPrjName != null && oldProjectFilePath != null &&
                    (checkProjectLock(oldProjectFilePath) == 2)) {
                    // Create a blank project. Just reassign the name.
                	currentProject = new Project(olPrjName, oldProjectFilePath, "", null, globalDataMap);
                    notifyProjectOpened();
                }
                return (null);
            }
    
            // Create the directory so that the project file can be created in it.
            File fp = new File(directory);
            if (!fp.exists()) {
                if (!fp.mkdirs()) {
                    ErrorProcessor.notifyError(10005, new Object[]{directory}, 
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    if (olPrjName != null && oldProjectFilePath != null &&
                        (checkProjectLock(oldProjectFilePath) == 2)) {
                        // Create a blank project. Just reassign the name.
                    	currentProject = new Project(olPrjName, oldProjectFilePath, "", null, globalDataMap);
                        notifyProjectOpened();
                    }
                    return (null);
                }
            }
    
            // Make sure there is a valid project.
            String projectFileName = StringUtil.joinPath(directory, StringUtil.appendExtension(title, ".hms"));
            fp = new File(projectFileName);
            if (fp.exists()) {
                if (!fp.canRead()) {
                    ErrorProcessor.notifyError(10004, 
                        new Object[]{projectFileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    if (olPrjName != null && oldProjectFilePath != null &&
                        (checkProjectLock(oldProjectFilePath) == 2)) {
                        // Create a blank project. Just reassign the name.
                    	currentProject = new Project(olPrjName, oldProjectFilePath, "", null, globalDataMap);
                        notifyProjectOpened();
                    }
                    return (null);
                }
                if (!fp.canWrite()) {
                    ErrorProcessor.notifyError(10018, 
                        new Object[]{projectFileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    if (olPrjName != null && oldProjectFilePath != null &&
                        (checkProjectLock(oldProjectFilePath) == 2)) {
                        // Create a blank project. Just reassign the name.
                    	currentProject = new Project(olPrjName, oldProjectFilePath, "", null, globalDataMap);
                        notifyProjectOpened();
                    }
                    return (null);
                }
            }
    
            // Check if a project is locked before allowing another instance to
            // open it. This will stop people from opening the project multiple
            // times through different paths, essentially creating separate
            // projects pointing at the same directories.
            int locked;
            // The lock result codes are: 2 means the .access file could be locked, so the project
            // is free; 1 means it is held elsewhere; 0 means the .access file could not be created
            // or opened.
            if (currentProject == null)
                locked = checkProjectLock(projectFileName);
            else { // We must have closed a project that was locked.
                locked = currentProject.lockProjectFile(projectFileName);
            }
    
            if (locked == 1) {
                ErrorProcessor.notifyError(10013, new Object[]{title}, 
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return (null);
            }
    
            if (locked == 0) {
                ErrorProcessor.notifyError(10014, new Object[]{directory}, 
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return (null);
            }
    
            // Make a new project.
            if (locked == 2) {
                // A Project is constructed only when the lock probe returned 2. lockProjectFile
                // then holds the lock for as long as the project stays open.
                ErrorProcessor.resetProjectSaveMessage();
                LocalDateTime time = LocalDateTime.now();
                ErrorProcessor.notifyError(10008, 
                    new Object[]{title, directory, DateTimes.formatDateTime(time)}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                currentProject = new Project(title, projectFileName, description, null, globalDataMap);
    
                currentProject.lockProjectFile(projectFileName);
            }
    
            // Log the time that the project was opened.
            if (currentProject != null) {
                LocalDateTime time = LocalDateTime.now();
                ErrorProcessor.notifyError(10019, 
                    new Object[]{title, directory, DateTimes.formatDateTime(time)}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
            // From here on currentProject is the newly opened project. It is put at the top of the
            // recent list whether or not it appears in the project list.
            if (currentProject == null)
                return (null);
    
            // Version Error Note: If the saved model version is lower than this model
            // version, the old components need to be replaced by components from the
            // open (this) build
            String oldModelVersion = currentProject.savedModelVersion();
            String newModelVersion = AppVersion.getVersionString(3);
            // Components are updated only when a saved version is present and older than the
            // running build. Notes 10020 and 10021 bracket the update so the log shows where it
            // started and ended.
            if (oldModelVersion != null && oldModelVersion.length() > 0
                && (AppVersion.compare(oldModelVersion, newModelVersion) < 0)) {
                LocalDateTime time = LocalDateTime.now();
                ErrorProcessor.notifyError(10020, 
                    new Object[]{currentProject.name(), oldModelVersion, newModelVersion, 
                    		DateTimes.formatDateTime(time)}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                currentProject.updateAllComponents();
                ErrorProcessor.notifyError(10021, 
                    new Object[]{currentProject.name(), oldModelVersion, newModelVersion, 
                    		 DateTimes.formatDateTime(LocalDateTime.now())}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
    
            // Insert the current project control information onto the
            // list of recent projects.
            addRecentProject(new ControlInfo(title, description, projectFileName));
    
            // Notify observers.
            notifyProjectOpened();
            return (currentProject);
	    } finally {
	        lock.unlock();
	    }
	}

	/**
	 * This method acts as the constructor for the Project object. The project
	 * that is created is then made the current open project.
	 * 
	 * @param projectName
	 *            Short name for the project.
	 * @param directory
	 *            Directory that will contain the project file.
	 * @param description
	 *            Description for the project.
	 * 
	 * @return Pointer to the newly created Project object.
	 */
	public Project createProject(String projectName, String directory, String description) {
	    Project project;
	    if (projectName.length() > TextSize.NAME_PART.maxLength()) {
	        // Put a warning to console so we truncate project name
	        ErrorProcessor.notifyError(10009, 
                new Object[] { projectName, Integer.toString(TextSize.NAME_PART.maxLength())}, 
	            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	        projectName = projectName.substring(0, TextSize.NAME_PART.maxLength());
	    }
	    
		// Make sure that the project title is unique.
		if (isUniqueProjectName(projectName, directory)) {
			// Uniqueness here means no .hms file with that name exists in the target directory. A
			// new project is marked modified and added to the list; addProject relies on
			// openProject having set currentProject.
			project = openProject(projectName, directory, description, new HashMap<String, String>());
			// Add this to the list of data.
			if (project != null) {
				project.modelModified();
				addProject();
			}
		} else {
		    ErrorProcessor.notifyError(10010, new Object[]{projectName}, 
	            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		    // If a file with this name already exists, that project is opened instead of created.
		    // It is not marked modified and not added to the project list here.
		    project = openProject(projectName, directory, description, new HashMap<String, String>());
		}
		return (project);
	}

	/**
	 * 
	 * @return Unique default project name.
	 */
	public String defaultProjectName() {
		// The candidates run from "Project 1" to "Project 998". The name is checked against every
		// listed project regardless of directory, and an empty string is returned when all
		// candidates are taken.
		for (int i = 1; i < 999; i++) {
			String name = "Project " + i;
			if (isUniqueProjectName(name))
				return name;
		}
		return "";
	}

	/**
	 * This method compares the list of existing project names to the
	 * parameter.
	 * 
	 * @param projectName
	 *            The name to compare to names in the list.
	 * 
	 * @return True if the project name is not reserved and not in the list,
	 *         otherwise false.
	 */

	public boolean isUniqueProjectName(String projectName) {
	    if (isReservedProjectName(projectName))
            return (false);

        ArrayList<ControlInfo> projectList = projectList();
        Iterator<ControlInfo> iter = projectList.iterator();
        while (iter.hasNext()) {
            ControlInfo project = iter.next();
            if (DataPaths.nameComparator().equals(project.getName(), projectName))
                // The name is not unique.
                return (false);
        }
	    return (true);
	}

	/**
	 * This overload checks only the reserved names and whether the .hms file exists in the given
	 * directory. It does not consult the project list.
	 */
	public boolean isUniqueProjectName(String projectName, String directory) {
	    if (isReservedProjectName(projectName))
	        return (false);
	    
	    String projectFileName = StringUtil.joinPath(directory, StringUtil.appendExtension(projectName, ".hms"));
	    File fp = new File(projectFileName);
	    if (fp.exists())
	        // The name is not unique.
	        return (false);
	    
	    return (true);
	}

	/**
	 * Check if the project name is one of the reserved names.
	 * 
	 * @param projectName
	 *            The name to check.
	 * 
	 * @return True if the project name is reserved, otherwise false.
	 */
	public boolean isReservedProjectName(String projectName) {
	    // The match is exact and ignores case; names that only contain these words are allowed.
	    if (projectName.compareToIgnoreCase("projects") == 0)
	        return (true);
	    if (projectName.compareToIgnoreCase("projects310") == 0)
	        return (true);
	    if (projectName.compareToIgnoreCase("properties") == 0)
	        return (true);
	    return (false);
	}

	/**
	 * This method adds the current project name and directory pair to the list of
	 * existing projects if the combination does not exist, and moves it to the
	 * top of the recent projects list.
	 * 
	 * @return Status indicator that is zero when OK, or negative when there is
	 *         no current project.
	 */
	public int addProject() {
		lock.lock();
        try {
            if (currentProject == null)
                return (-1);
    
            // Check if the current name and directory have already been stored.
            // If the entire Project File Name is not already in the list, add
            // the current project information at the end of the list.
            ControlInfo control = null;
            boolean found = false;
            Iterator<ControlInfo> iter = projectList().iterator();
            while (iter.hasNext()) {
                control = iter.next();
                if (DataPaths.nameComparator().equals(control.getName(), currentProject.name())) {
                    // On Windows, file names are compared ignoring case; elsewhere they must match
                    // exactly. A match promotes the existing entry, with its stored description,
                    // in the recent list instead of adding a duplicate.
                    if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
                        if (control.getFileName().compareToIgnoreCase(currentProject.projectFileName()) == 0) {
                            found = true;
                            break;
                        }
                    } else {
                        if (control.getFileName().compareTo(currentProject.projectFileName()) == 0) {
                            found = true;
                            break;
                        }
                    }
                }
            }
            if (!found) {
                // Insert the current project information onto the end of the
                // list.
                control = new ControlInfo();
                control.setName(currentProject.name());
                control.setDescription(currentProject.description());
                control.setFileName(currentProject.projectFileName());
                // Only a new entry marks the manager modified, so it is written out on the next
                // save.
                projects.add(control);
                modified = true;
            }
            addRecentProject(control);
            return (0);
        } finally {
            lock.unlock();
        }
	}

	/**
	 * This method removes a project from the list of projects. If the project
	 * file name is found, the project is removed otherwise nothing happens.
	 * 
	 * @param projectFileName
	 *            Full path name for the project file.
	 * 
	 * @return Zero when the project was removed from the recent projects list,
	 *         otherwise negative.
	 */
	public int removeProject(String projectFileName) {
	    lock.lock();
	    try {
            // Search for the name and directory that the caller passed. If found,
            // remove it from the list.
            for (Iterator<ControlInfo> iter = projects.iterator(); iter.hasNext();) {
                ControlInfo control = iter.next();
                // Both lists are compared by exact, case-sensitive file name, and only the first
                // match in each is removed.
                if (control.getFileName().compareTo(projectFileName) == 0) {
                    iter.remove();
                    modified = true;
                    break;
                }
            }
            
            // Check if this is on the "Recently Opened Projects" list. If so, remove it.
            Iterator<ControlInfo> iter = recentProjects.iterator();
            while (iter.hasNext()) {
                ControlInfo control = iter.next();
                if (control.getFileName().compareTo(projectFileName) == 0) {
                    iter.remove();
                    modified = true;
                    notifyRecentProjectsChanged();
                    return (0);
                }
            }
    
            // A removal from the project list alone still returns -1. Zero is returned only when
            // the entry was also on the recent list.
            return (-1);
	    }
	    finally
	    {
	        lock.unlock();
	    }
	}

	/**
	 * This method closes the current project. This method does not delete any
	 * files or remove the project from the list. The method correctly updates
	 * the controlInfo object's description so that the real
	 * project description list is in sync.
	 */
	public void closeProject() {
	    lock.lock();
	    try {	
    		if (currentProject == null)
    			return;
    
    		// Check if the description has changed. If so, reflect the change in
    		// the list.
    		for (ControlInfo control : projectList()) {
    			if (DataPaths.nameComparator().equals(control.getName(), currentProject.name()) && 
    			    (control.getFileName().compareTo(currentProject.projectFileName()) == 0) &&
    				!DataPaths.nameComparator().equals(control.getDescription(), currentProject.description())) {
    			    
    				// The description has changed, update the data.
    				control.setDescription(currentProject.description());
    				modified = true;
    				break;
    			}
    		}
    
    		// All listeners should release any resources that may point to the
    		// various files comprising a project before project shutdown.
    		notifyProjectClosing();
    
    		// Close project components and free any remaining allocated data.
    		try {
    		    currentProject.closeProject();
    		    currentProject.releaseReferences();
    		}
    		catch (Exception ex)
    		{
    		    logger.log(Level.WARNING, ex, ex::getMessage);
    		    ex.printStackTrace();
    		    return;
    		}
    		finally {
    		    // The finally block runs even when closing throws. The file lock is always
    		    // released, currentProject always cleared and the listeners told, while the
    		    // exception is logged and not rethrown.
    		    currentProject.releaseLock();
    		    Project closed = currentProject;
    		    currentProject = null;
    		    notifyProjectClosed(closed);
    		}
	    } 
	    finally {
	        lock.unlock();
	        // This event is posted after the lock is released. Because it is in the outer finally,
	        // it is posted on every call, including the early return when no project is open.
	        TaskRunner.submit(new GarbageCollectTask());
	    }
	}

	/**
	 * This method makes a copy of the current project. The project is given the
	 * name provided when new paths are defined for all project components. If
	 * an error occurs, the previous settings for the current project remain in
	 * effect.
	 * 
	 * @param projectName
	 *            Short name for the project.
	 * @param directory
	 *            Directory that will contain the project file.
	 * @param description
	 *            Description for the project.
	 * @param copyExternal
	 *            Whether to copy external DSS data to the new project
	 * @param copyTerrain
	 *            Whether to copy terrain data to the new project
	 * 
	 * @return Status indicator that is zero when OK, or negative when error.
	 */
	public int copyProject(String projectName, String directory, String description, boolean copyExternal,
		boolean copyTerrain) {
	    lock.lock();
	    try {
    		int status = 0;
    
    		if (currentProject == null)
    			return (-1);
    
    		// All listeners should release any resources that may point to the
    		// various files comprising a project before proceeding with the copy.
    		notifyCopyStarting();
    
    		// Allow the view to recognize the actual beginning of the copy.
    		LocalDateTime time = LocalDateTime.now();
    		ErrorProcessor.notifyError(10022, 
				new Object[]{ currentProject.name(), directory, DateTimes.formatDateTime(time)},
				ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
    
    		// If the project name is longer than the max DSS path strlen, we need to
    		// truncate it here.
    		if (projectName.length() > TextSize.NAME_PART.maxLength()) {
    		    // Put a warning to console so we truncate project name
                ErrorProcessor.notifyError(10009, 
                    new Object[] { projectName, Integer.toString(TextSize.NAME_PART.maxLength())}, 
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    			projectName = projectName.substring(0, TextSize.NAME_PART.maxLength());
    		}
    		
    		// Verify the requested project name is unique.
    		if (!isUniqueProjectName(projectName, directory)) {
    			ErrorProcessor.notifyError(10015, new Object[]{projectName}, 
    				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    			return (-2);
    		}
    
    		// Make resource directory.
    		File fp = new File(directory);
    		if (!fp.exists()) {
    			if (!fp.mkdirs()) {
    				ErrorProcessor.notifyError(10005, 
    					new Object[]{directory}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    				return (-1);
    			}
    		}
    
    		// Tell the listeners that the project is about to move.
    		notifyProjectMoving(projectName, directory);
    
    		// The copy is built while the old project is still open because the constructor reads
    		// from it. The moving and moved notifications bracket this step.
    		Project newProject = new Project(currentProject, projectName, directory, description);
    
    		// Tell the listeners that the project has moved.
    		notifyProjectMoved(projectName, directory);
    
    		// Remember the old project directory and DSS file.
    		String oldProjectDirectory = currentProject.projectDirectory();
    		String oldProjectDSSFileName = currentProject.getProjectDSSFileName();
    
    		// Close the old project and make the new project the current project.
    		closeProject();
    		// The copy becomes current directly rather than through openProject.
    		currentProject = newProject;
    
    		HashMap<String, String> globalDataMap = new HashMap<String, String>();
    		currentProject.setGlobalData(oldProjectDirectory, globalDataMap);
    		DataStore.setGlobalData(oldProjectDirectory, globalDataMap);
    
    		if (copyExternal)
    			currentProject.localizeExternalDssData(false, this);
    		else
    			currentProject.specifyExternalDssData(oldProjectDirectory);
    
    		// DataStore is pointed at the old directory before internal data is moved out of the
    		// old DSS file.
    		DataStore.instance().setProjectDirectory(oldProjectDirectory);
    		DataStore.instance().update();
    
    		if (copyTerrain)
    			currentProject.localizeTerrainData();
    
    		// Move all components to the new DSS file.
    		currentProject.localizeInternalData(oldProjectDSSFileName, true);
    
    		// Save the project.
    		currentProject.saveAll();
    
    		// Issue final note showing that we are done
    		time = LocalDateTime.now();
    		ErrorProcessor.notifyError(10023, 
    			new Object[]{ currentProject.name(), directory, DateTimes.formatDateTime(time) }, 
    			ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
    
    		// Add the new project to the search tree.
    		notifyProjectOpened();
    
    		// We're done.
    		notifyCopyFinished();
    
    		return (status);
	    } finally {
	        lock.unlock();
	    }
	}

	/**
	 * This method backs up the current project into a "backup" directory
	 * within the project directory and reopens the project afterwards.
	 * 
	 * @return Status indicator that is zero when OK, or negative when error.
	 */
	public int backupProject() {
	    lock.lock();
        try {
    		if (currentProject == null)
    			return (-1);
    
    		String pathSeparator = System.getProperty("file.separator");
    
    		// Create new directory to store backups
    		String projectDir = currentProject.projectDirectory();
    		String backupDir = projectDir + pathSeparator + "backup";
    		File f2 = new File(backupDir);
    		if (!f2.exists()) {
    			if (!f2.mkdirs()) {
    				ErrorProcessor.notifyError(10016, 
    					new Object[]{backupDir}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    				return (-2);
    			}
    		}

    		// Create a new optimizer directory to store backups
    		String optimizerDir = projectDir + pathSeparator + "backup" + pathSeparator + "optimizer";
    		File f3 = new File(optimizerDir);
    		if (!f3.exists()) {
    			if (!f3.mkdirs()) {
    				ErrorProcessor.notifyError(10016, 
    					new Object[]{optimizerDir}, ErrorLevel.ERROR,	ErrorDestination.DISPLAYLIST);
    				return (-2);
    			}
    		}
    		
    		// Create a new basinStates directory to store backups
    		String basinStatesDir = projectDir + pathSeparator + "backup" + pathSeparator + "basinStates";
    		File f4 = new File(basinStatesDir);
    		if (!f4.exists()) {
    			if (!f4.mkdirs()) {
    				ErrorProcessor.notifyError(10016, 
    					new Object[]{basinStatesDir}, ErrorLevel.ERROR,	ErrorDestination.DISPLAYLIST);
    				return (-2);
    			}
    		}
    		
    		// Get list of project files.
    		Set<String> projectFileNames = currentProject.collectProjectFiles(false);
    		// Make sure we got a project file name.
    		if (projectFileNames == null || projectFileNames.size() < 1) {
    			return (-3);
    		}

    		List<String> basinStateFileNames = currentProject.snapshotAlbum().getFilePaths();
            // Make sure we got a list of basin state files.
            if (basinStateFileNames == null) {
                return (-3);
            }

    		// Copy all files into newly created directories
    		String projectName = currentProject.name();
    		String projectDirectory = currentProject.projectDirectory();
    		String projectDescription = currentProject.description();

    		closeProject();
    		Iterator<String> iter2 = projectFileNames.iterator();
    		while (iter2.hasNext()) {
    			// Project File Name
    			String projectFileName = iter2.next();
    			// Files are stored flat under backup by file name alone, so two sources with the
    			// same name in different directories end up at the same backup path.
    			File f1 = new File(projectFileName);
    			// Remove any directories from the string, just the file name should
    			// remain
    			String projectFileNameWithoutDirectory = 
    				StringUtil.fileName(projectFileName);
    			// Build the directory to backup the particular file name
    			String backupFileName = StringUtil.joinPath(backupDir, projectFileNameWithoutDirectory);
    			File f2a = new File(backupFileName);
    			// Copy the file
    			StringUtil.copyFile(f1, f2a);
    		}
    		
            Iterator<String> iter3 = basinStateFileNames.iterator();
            while (iter3.hasNext()) {
                // Basin State File Name
                String basinStateFileName = iter3.next();
                File f1 = new File(basinStateFileName);
                // Remove any directories from the string, just the file name should
                // remain
                String basinStateFileNameWithoutDirectory = 
                    StringUtil.fileName(basinStateFileName);
                // Build the directory to backup the particular file name
                String backupFileName = StringUtil.joinPath(basinStatesDir, basinStateFileNameWithoutDirectory);
                File f2a = new File(backupFileName);
                // Copy the file
                StringUtil.copyFile(f1, f2a);
            }
    
    		// Reopen the project
    		Project project2 = openProject(projectName, projectDirectory, projectDescription, new HashMap<String, String>());
    		// Returns -4 when the reopen fails, after the files have already been copied.
    		if (project2 == null)
    			return (-4);
    
    		return (0);
        } finally {
            lock.unlock();
        }
	}

	/**
	 * This method restores the current project from a previously backed up
	 * project and reopens the project afterwards.
	 * 
	 * @return Status indicator that is zero when OK, or negative when error.
	 */
	public int restoreProject() {
	    lock.lock();
        try {
    		if (currentProject == null)
    			return (-1);
    
    		String projectDir = currentProject.projectDirectory();
    		// These target directories are read before closeProject, while the project is still
    		// open.
    		String optimizationTrialSetDir = DataPaths.optimizationTrialSetDirectory();
    		String basinStateDir = DataPaths.basinStateDirectory();
    		String pathSeparator = System.getProperty("file.separator");
    		
    		// Backups are stored in a directory "backup" within the project
    		String backupDir = currentProject.projectDirectory() + pathSeparator + "backup";
    		// Optimizer files are stored in a directory "optimizer" within the
    		// backup directory
    		String optimizerDir = currentProject.projectDirectory() + pathSeparator + "backup"+ pathSeparator + "optimizer";
    
    		// Backups for basin states are stored in a directory "basinStates" within the backup
    		String basinStatesDir = currentProject.projectDirectory() + pathSeparator + "backup"+ pathSeparator + "basinStates";
    
    		// Replace all files from the above three backup directories
    
    		// Get project name and such for reopening
    		String projectName = currentProject.name();
    		String projectDirectory = currentProject.projectDirectory();
    		String projectDescription = currentProject.description();
    
    		closeProject();
    
    		// Create one list for project/data files, one for optimizer files and one for basin state files
    		File tempFile1 = new File(backupDir);
    		// listFiles returns null for a missing directory. The NullPointerException catches
    		// below then skip that group, and the other groups are still restored.
    		File[] projectFiles = tempFile1.listFiles();
    		File tempFile2 = new File(optimizerDir);
    		File[] optimizerFiles = tempFile2.listFiles();
    		File tempFile3 = new File(basinStatesDir);
            File[] basinStateFiles = tempFile3.listFiles();
    
    		// Using newly created lists, replace all files with contents from backup directories
    		
    		// First copy all program files
    		try {
    			for (int i = 0; i < projectFiles.length; i++) {
    				// Loop through all project files
    				File backupFile = projectFiles[i];
    				try {
    					// Strip out all directories from the backup file
    					String projectFileNameWithoutDirectory = StringUtil
    							.fileName(backupFile.getCanonicalPath());
    					File projectFile = new File(StringUtil.joinPath(projectDir,
    							projectFileNameWithoutDirectory));
    					// Each file is copied independently, and an IOException for one file is
    					// logged without stopping the others.
    					StringUtil.copyFile(backupFile, projectFile);
    				} catch (IOException e) {
    					// If we have a problem with an individual file, just log the 
    					// exception message and go to the next file
    					logger.log(Level.WARNING, e, e::getMessage);
    				}
    			}
    		} catch (NullPointerException e) {
    			// This exception catches the case of the backup directory
    			// not existing 
                logger.log(Level.WARNING, e, e::getMessage);
    		}
    		
    		// Second copy all optimizer files
    		try {
    			for (int i = 0; i < optimizerFiles.length; i++) {
    				// Loop through all optimizer files
    				File backupFile = optimizerFiles[i];
    				try {
    					// Strip out all directories from the backup file
    					String projectFileNameWithoutDirectory = StringUtil
    							.fileName(backupFile.getCanonicalPath());
    					File projectFile = new File(StringUtil.joinPath(
    							optimizationTrialSetDir, projectFileNameWithoutDirectory));
    					StringUtil.copyFile(backupFile, projectFile);
    				} catch (IOException e) {
    					// If we have a problem with an individual file, just log the 
    					// exception message and go to the next file
    					logger.log(Level.WARNING, e, e::getMessage);
    				}
    			}
    		} catch (NullPointerException e) {
    		   // This exception catches the case of the backup directory
               // not existing 
                logger.log(Level.WARNING, e, e::getMessage);
    		}

            // Third copy all basin state files
            try {
                for (int i = 0; i < basinStateFiles.length; i++) {
                    // Loop through all basin state files
                    File backupFile = basinStateFiles[i];
                    try {
                        // Strip out all directories from the backup file
                        String basinStateFileNameWithoutDirectory = StringUtil
                                .fileName(backupFile.getCanonicalPath());
                        File basinStateFile = new File(StringUtil.joinPath(
                                basinStateDir, basinStateFileNameWithoutDirectory));
                        StringUtil.copyFile(backupFile, basinStateFile);
                    } catch (IOException e) {
                        // If we have a problem with an individual file, just log the 
                        // exception message and go to the next file
                        logger.log(Level.WARNING, e, e::getMessage);
                    }
                }
            } catch (NullPointerException e) {
               // This exception catches the case of the backup directory
               // not existing 
                logger.log(Level.WARNING, e, e::getMessage);
            }
    		
    		// Reopen the project
    		Project project2 = openProject(projectName, projectDirectory, projectDescription, new HashMap<String, String>());
    
    		if (project2 == null)
    			return (-4);
    
    		return (0);
        } finally {
            lock.unlock();
        }
	}

	/**
	 * This method changes the title of a project by renaming the paths for the
	 * associated project components. If an error occurs, the previous settings
	 * for the current project remain in effect.
	 * 
	 * @param projectName
	 *            Short name for the project.
	 * @param directory
	 *            Directory that will contain the project file.
	 * @param description
	 *            Description for the project.
	 * 
	 * @return Operation's status (zero when OK, negative when error).
	 */
	public int renameProject(String projectName, String directory, String description) {
	    lock.lock();
        try {
    		int status;
    
    		if (currentProject == null)
    			return (-1);
    
            // Check if nothing has changed
            if (DataPaths.nameComparator().equals(projectName, currentProject.name()) && DataPaths.nameComparator().equals(description, currentProject.description()) && 
    				directory.compareTo(currentProject.projectDirectory()) == 0)
    				return (0);

    		// Save all components
    		currentProject.saveAll();

    		// Close basins and models that have files opened in the current
    		// directory
    		for (BasinProxy basin : currentProject.getBasinProxyList()) {
                // Basins, meteorology models, the control and the map panel release their files
                // before any file is moved or deleted.
                basin.releaseResources(true);
    		}
    		for (MetFile met : currentProject.getMetProxyList()) {
                met.closeModel(true);
    		}
            // Close control
            currentProject.closeControl(false);

    		// Close the map panel
            Optional.ofNullable(Hms.hmsFrame().mapPanel()).ifPresent(MapPanel::close);
            
            // All listeners should release any resources that may point to the
    		// various files comprising a project.
    		notifyProjectRenaming();

    		String oldProjectName = currentProject.name();

    		// Make resource directory
    		File fp = new File(directory);
    		if (!fp.exists() || !fp.isDirectory()) {
    			if (!fp.mkdirs()) {
    				ErrorProcessor.notifyError(10005, new Object[]{directory}, 
    					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    				return (-1);
    			}
    		}
    		
    		// If the project name is longer than the max DSS path strlen, we need
    		// to truncate it here.
    		if (projectName.length() > TextSize.NAME_PART.maxLength()) {
    		    // Put a warning to console so we truncate project name
    		    ErrorProcessor.notifyError(10009, 
                    new Object[] { projectName, Integer.toString(TextSize.NAME_PART.maxLength())}, 
    		        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    			projectName = projectName.substring(0, TextSize.NAME_PART.maxLength());
    		}
            String newProjectFileName = StringUtil.joinPath(directory, StringUtil.appendExtension(projectName, ".hms"));
            // The pending file name is set before archiving under the new name and directory. A
            // negative archiver result is returned unchanged.
            currentProject.setPendingProjectFileName(newProjectFileName);
    
    		// Archive the project under the new name and directory
    		int newDSSFile = ProjectArchiver.newBuilder().project(currentProject).directory(directory).projectName(projectName).rename(true).build().execute();
    		if (newDSSFile < 0)
    			return (newDSSFile);
    
    		// Release the project lock.
    		String oldProjectFileName = currentProject.projectFileName();
            currentProject.releaseLock();
    
            deleteAccessFile(currentProject.projectFileName());
    
    		// Delete old project files. Do not delete the
    		// DSS file (the project data file) yet.
    		status = currentProject.deleteProjectFiles(false);
    		// The forecast alternatives' files were archived under the new directory too.
    		currentProject.getForecastManager().deleteFiles();
    
    		String oldProjectDirectory = currentProject.projectDirectory();
    		File oldProjectDirFP = new File(oldProjectDirectory);
    		// File.delete removes a directory only when it is empty, so the old directory remains
    		// if anything is still in it.
    		oldProjectDirFP.delete();
    
    		// Remove the current project data from the list. Add it later with
    		// the new title and directory.
    		removeProject(oldProjectFileName);
    
    		// The entry has already been removed from the list when a delete failure is returned
    		// here.
    		if (status < 0)
    			return (status);
    
    		// Change the current project's name and directory.
    		String oldDssFile = currentProject.getProjectDSSFileName();
    		currentProject.setProjectDSSFileName(StringUtil.joinPath(directory, StringUtil.appendExtension(projectName, ".dss")));
    		// We just renamed the project's name
    		DataStore.instance().setProjectDirectory(directory);
    
    		currentProject.setName(projectName, directory);
    		// An empty description keeps the current one.
    		if (description.length() > 0)
    			currentProject.setDescription(description);
    		currentProject.modelModified();
    
    		HashMap<String, String> globalDataMap = new HashMap<String, String>();
    		currentProject.setGlobalData(directory, globalDataMap);

    		// Set internal DSS data name to the newly renamed DSS name
    		currentProject.localizeInternalData(oldDssFile, true);
    		// Now the old DSS file goes, and with it the old directory when nothing else is left.
    		new File(oldDssFile).delete();
    		oldProjectDirFP.delete();

    		// Snap all external DSS data
    		currentProject.updateSubordinateExternalData(oldProjectDirectory, directory);
    		// Update time series to handle different GlobalData values between
    		// the two
    		currentProject.updateTimeSeriesData();

    		// If the rename was successful, save the project.
    		status = currentProject.saveAll();
    		if (status < 0)
    			return (status);

    		// Add the current project to the list of projects.
    		addProject();

    		// Remove the project from list of recently opened projects if it has
    		// the old name.
            for (Iterator<ControlInfo> iter = recentProjects.iterator(); iter.hasNext();) {
                ControlInfo recentProject = iter.next();
                // Only the first recent entry whose name equals the old name and whose file is not
                // the renamed project's is removed.
                // addProject above has already put the renamed project at the top of the list.
                if (DataPaths.nameComparator().equals(recentProject.getName(), oldProjectName)
                        && recentProject.getFileName().compareTo(currentProject.projectFileName()) != 0) {
                    iter.remove();
                    notifyRecentProjectsChanged();
                    break;
                }
            }
    
            // Show the user that we are done by printing to the message window
            ErrorProcessor.notifyError(10017, 
                new Object[] {oldProjectName, projectName, DateTimes.formatDateTime(LocalDateTime.now()) }, 
                ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

    		// Indicate that the project is renamed, updating all listeners that
    		// depend on having a valid project open in memory and having the
    		// directory name to it
    		notifyProjectRenamed();
    
    		return (0);
	    } finally {
	        lock.unlock();
	    }
	}

	/**
	 * This method removes the current project. It closes the project, removes
	 * the name and directory from the list of projects, removes the
	 * project components and optionally deletes all project files.
	 * 
	 * @param deleteComponentsFlag
	 *            Whether to delete all components.
	 * @param deleteDataFlag
	 *            Whether to delete all project files that are associated with
	 *            this project.
	 * 
	 * @return Status indicator that is zero when OK, or negative when error.
	 */
	public int deleteProject(boolean deleteComponentsFlag, boolean deleteDataFlag) {
		lock.lock();
        try {
    		int status = 0;
    
    		// First close the current open project.
    		if (currentProject == null)
    			return (-1);
    
    		// Delete the components belonging to the project if the caller so
    		// desires.
    		if (deleteComponentsFlag || deleteDataFlag)
    			status = currentProject.deleteComponents(deleteComponentsFlag, deleteDataFlag);
    
    		// The list entry is removed by file name before currentProject is cleared. Components
    		// are deleted earlier, while the project is still open.
    		removeProject(currentProject.projectFileName());
            // All listeners should release any resources that may point to the
    		// various files comprising a project.
            notifyProjectDeleting();
    
    		// Delete all project files if the caller so desires.
    		String projectDirectory = currentProject.projectDirectory();
    		String projectFileName = currentProject.projectFileName();
            // The project is closed directly here rather than through closeProject. There is no
            // description sync, no closing notification and no GarbageCollectTask; observers get
            // notifyProjectDeleting instead, and the closed event once the project is gone.
            Project deleted = currentProject;
            currentProject.closeProject();
            currentProject.releaseReferences();
            currentProject.releaseLock();
    		currentProject = null;
    		notifyProjectClosed(deleted);
    		if (deleteComponentsFlag || deleteDataFlag) {
    			// Delete the .access file and the project directory.
    		    deleteAccessFile(projectFileName);
    			// File.delete succeeds only on an empty directory.
    			File fp = new File(projectDirectory);
    			if (fp.exists())
    				fp.delete();
    		}
    
    		// Save the program file if it has been modified.
    		if (modified)
    			saveValues();
    
    		return (status);
	    } finally {
	        lock.unlock();
	    }
	}
	
	/**
	 * This method writes the list of projects, the recent projects, the screen
	 * settings and the program settings to the program file.
	 * 
	 * @return Status indicator that is zero when OK, or negative when error.
	 */
	public int saveValues() {
		// Check if saving is allowed.
		if (noSave)
			return (0);

		// Open the program file for writing.
		File fp = new File(programFilePath);
		// canWrite is false for a missing file, so a missing program file gives -1 here rather
		// than being created.
		if (!fp.canWrite()) {
			ErrorProcessor.notifyError(10006, new Object[]{programFilePath}, 
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return (-1);
		}
		
		PrintWriter writer = null;
		try {
			// FileWriter replaces the file's contents. Only opening it can throw IOException here,
			// because PrintWriter records later write errors internally instead of throwing.
			writer = new PrintWriter(new FileWriter(fp));

			// Save the list of project titles and directories.
			for (ControlInfo project : projectList()) {
				writer.println("Project: " + project.getName());
				writer.println("     Description: " + project.getDescription());
				writer.println("     File Name: " + project.getFileName());
				writer.println("End:");
				writer.println();
			}
			
			// Save the list of recently opened projects
			if (recentProjects != null && recentProjects.size() > 0) {
    	       // Recent entries have no End of their own. A single End closes the whole block,
    	       // which matches the short and long forms readRecentProjects accepts.
    	       writer.println("Recent Projects:");
    	       for (ControlInfo project : recentProjects) {
                    writer.println("     Project: " + project.getName());
                    writer.println("     Description: " + project.getDescription());
                    writer.println("     File Name: " + project.getFileName());
                }
    	       writer.println("End:");
			}
            writer.println();

            // Save screen layout information.
            writer.println("Screen Settings:");
            // Negative values mean unset and are left out, so the reader keeps the -1 defaults for
            // them. An empty or null maximized state is written as normal.
            if (screenX >= 0)
                writer.println("     Screen X: " + screenX);
            if (screenY >= 0)
                writer.println("     Screen Y: " + screenY);
            if (screenWidth >= 0)
                writer.println("     Screen Width: " + screenWidth);
            if (screenHeight >= 0)
                writer.println("     Screen Height: " + screenHeight);
            if (screenMaximized != null && screenMaximized.length() > 0)
                writer.println("     Screen Maximized: " + screenMaximized);
            else
                writer.println("     Screen Maximized: normal");
            if (splitVertical >= 0)
                writer.println("     Split Vertical: " + splitVertical);
            if (splitExplorer >= 0)
                writer.println("     Split Explorer: " + splitExplorer);
            if (splitMessage >= 0)
                writer.println("     Split Message: " + splitMessage);
            writer.println("End:");
            writer.println();

			// Log all program settings to file.
			programSettingsData.saveSettings(writer);
			
		} catch (IOException ex) {
			logger.log(Level.WARNING, ex, ex::getMessage);
			ErrorProcessor.notifyError(10007, new Object[]{programFilePath}, 
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return (-1);
		} finally {
			if (writer != null)
				writer.close();
		}

		// Indicate that the save was successful.
		modified = false;
		return (0);
	}

	/**
	 * Read the recent projects list.
	 * 
	 * @param lines The list of parameter lines.
	 */
	private void readRecentProjects(List<ParameterLine> lines) {
        String title = "";
        String desc = "";
        // This scans the whole batch, so only entries from project blocks read before this point
        // can pass projectExists. saveValues writes all project blocks ahead of the recent block,
        // and that order is what lets this work.
        for (int i = 0; i < lines.size(); i++) {
            ParameterLine t = lines.get(i);
            if (t.done) {
                continue;
            }
            if (t.key.compareToIgnoreCase("RecentProjects") == 0) {
                t.done = true;
            } 
            else if (t.key.compareToIgnoreCase("Project") == 0) {
                // If the next key on the list (i+1) is a "Project" then we 
                // don't need to grab the whole structure.  Only the title is
                // needed.
                ParameterLine tNext = lines.get(i + 1);
                // The short form is a Project line followed directly by another Project or by End.
                // It is matched by name against the project list, and its file name is copied from
                // that list.
                if (tNext.key.compareToIgnoreCase("Project") == 0 || tNext.key.compareToIgnoreCase("End") == 0) { 
                    // When there is only a project title, check if the title exists in the 
                    // list for all projects.  If it exists, find the existing information and
                    // save it.  Otherwise just create the new entry based on the title and
                    // empty other fields.
                    ControlInfo projectInfo = null;
                    for (ControlInfo project : projectList()) {
                        if (DataPaths.nameComparator().compare(project.getName(), t.value) == 0) {
                            projectInfo = new ControlInfo(project.getName(), project.getDescription(), project.getFileName());
                            break;
                        }
                        projectInfo = null;
                    }
                    if (projectInfo == null)
                        projectInfo = new ControlInfo(t.value, "", "");
                    // projectExists needs non-empty file names on both sides, so a short-form
                    // entry not found in the project list is always dropped.
                    if (projectExists(projectInfo))
                        recentProjects.add(projectInfo);
                }
                else {
                    title = t.value;
                }
                t.done = true;
            } 
            else if (t.key.compareToIgnoreCase("Description") == 0) {
                desc = t.value;
                t.done = true;
            } 
            else if (t.key.compareToIgnoreCase("FileName") == 0) {
                // In the long form, title and description build up until a FileName line completes
                // the entry. They are then reset for the next entry. The entry is kept only if its
                // file exists and it matches a listed project.
                ControlInfo project = new ControlInfo(title, desc, t.value);
                title = "";
                desc = "";
                if ((new File(project.getFileName())).exists() && projectExists(project))
                    recentProjects.add(project);
                t.done = true;
            } 
            else if (t.key.compareToIgnoreCase("End") == 0) {
                t.done = true;
            }
        }
	}
	
	/**
	 * Add a project to the recent projects list (limited to 4 most recent).
	 * 
	 * @param projectInfo The project to put at the top of the list.
	 */
	private void addRecentProject(ControlInfo projectInfo) {
	    // Search the full names for the value.  Remove the first match.
        for (Iterator<ControlInfo> iter = recentProjects.iterator(); iter.hasNext();) {
            // One matching entry is removed so the project appears only once. It is then inserted
            // at index 0, and the list is trimmed to 4 entries. For example, A,B,C,D plus E gives
            // E,A,B,C, and A,B,C,D plus C gives C,A,B,D.
            if (projectInfo.compareTo(iter.next()) == 0) {
                iter.remove();
                break;
            }
        }
        recentProjects.add(0, projectInfo);
        // This method takes no lock itself. The callers shown, openProject and addProject, hold
        // it.
        if (recentProjects.size() > 4) {
            recentProjects.remove(recentProjects.size()-1);
        }
        notifyRecentProjectsChanged();
	}
	
	/**
	 * Read screen settings from registry
	 * 
	 * @param lines The list of parameter lines to parse through.
	 */
    private void readScreenSettings(List<ParameterLine> lines) {
        for (ParameterLine t : lines) {
            if (t.done) {
                continue;
            }
            if (t.key.compareToIgnoreCase("ScreenSettings") == 0) {
                t.done = true;
            } 
            else if (t.key.compareToIgnoreCase("ScreenX") == 0) {
                // X and Y are read as doubles and the sizes and split positions as ints, matching
                // how saveValues prints them.
                screenX = Double.parseDouble(t.value);
                t.done = true;
            } 
            else if (t.key.compareToIgnoreCase("ScreenY") == 0) {
                screenY = Double.parseDouble(t.value);
                t.done = true;
            } 
            else if (t.key.compareToIgnoreCase("ScreenWidth") == 0) {
                screenWidth = Integer.parseInt(t.value);
                t.done = true;
            } 
            else if (t.key.compareToIgnoreCase("ScreenHeight") == 0) {
                screenHeight = Integer.parseInt(t.value);
                t.done = true;
            } 
            else if (t.key.compareToIgnoreCase("ScreenMaximized") == 0) {
                screenMaximized = t.value;
                t.done = true;
            } 
            else if (t.key.compareToIgnoreCase("SplitVertical") == 0) {
                splitVertical = Integer.parseInt(t.value);
                t.done = true;
            } 
            else if (t.key.compareToIgnoreCase("SplitExplorer") == 0) {
                splitExplorer = Integer.parseInt(t.value);
                t.done = true;
            } 
            else if (t.key.compareToIgnoreCase("SplitMessage") == 0) {
                splitMessage = Integer.parseInt(t.value);
                t.done = true;
            } 
            else if (t.key.compareToIgnoreCase("End") == 0) {
                t.done = true;
            }
        }	    
    }
	
	/**
	 * Delete the .access file that is used to lock a project.
	 * 
	 * @param projectFileName Name of the project file.
	 */
	private void deleteAccessFile(String projectFileName) {
        String projectDirectory = StringUtil.parentDirectory(projectFileName);
        String title = StringUtil.removeExtension(StringUtil.fileName(projectFileName));
        // The path is derived the same way as in checkProjectLock: /p/Alpha.hms gives
        // /p/Alpha.access.
        String accessFileName = StringUtil.joinPath(projectDirectory, StringUtil.appendExtension(title, ".access"));
        File fp = new File(accessFileName);
        if (fp.exists())
            fp.delete();
	}
	
    /**
     * This method attempts to obtain a private lock on the file with the name
     * in the argument associated with a particular project. If a lock can be
     * obtained the method returns 2 (true). If a lock cannot be obtained the
     * method returns 1 (false). If an error occurs when trying to create the
     * lock access file the method returns 0 (unknown).
     * 
     * @param projectFileName
     *            Name of the project file.
     * 
     * @return Status indicator (0=unknown, 1=false, 2=true).
     */
    private static int checkProjectLock(String projectFileName) {
        // Each project has a .access file associated with it. Build the
        // directory that the .access file will be in, and the filename of
        // the .access file.
        String projectDirectory = StringUtil.parentDirectory(projectFileName);
        String title = StringUtil.removeExtension(StringUtil.fileName(projectFileName));
        String accessFileName = StringUtil.joinPath(projectDirectory, StringUtil.appendExtension(title, ".access"));
        File accessFile = new File(accessFileName);
        FileChannel channel;
        FileLock fileLock;

        // Create project directory if necessary before adding the .access file..
        if (!accessFile.exists()) {
        	// Probing has a side effect: the project directory and an empty .access file are
        	// created here even if the project is never opened.
        	File fileP = accessFile.getParentFile();
        	if (!fileP.exists()) {
        		fileP.mkdirs();
        	}
            try {
                accessFile.createNewFile();
            } catch (IOException ex) {
                logger.log(Level.WARNING, ex, ex::getMessage);
            } finally {
                if (!accessFile.exists())
                    return 0;
            }
        }

        // Initialize the access file.
        RandomAccessFile raf;
        try {
            raf = new RandomAccessFile(accessFile, "rw");
        } catch (FileNotFoundException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
            // We could not open the .access file for this project, so
            // return unknown.
            return 0;
        }
        
        channel = raf.getChannel();
        try {
            // Try acquiring the lock without blocking. This method returns
            // null or an exception if the file is already locked.
            fileLock = channel.tryLock();
            // tryLock returns null when another program holds a conflicting lock on the file; that
            // case maps to 1, meaning locked by someone else.
            if (fileLock == null) {
                // File is locked by another process. Indicate that we could NOT
                // lock the .access file.
                raf.close();
                return 1;
            }
            // The lock could be obtained; release it again.
            fileLock.close();
            raf.close();
            // The lock is released again before returning, so 2 means only that the .access file
            // was free at the moment of the probe. The lasting lock is taken separately through
            // lockProjectFile.
            return 2;
        } catch (OverlappingFileLockException ex) {
            // FileChannel raises this when a lock on the same file is already held inside this
            // Java process, so a project already open in this program also reports 1 rather than
            // 2.
            logger.log(Level.WARNING, ex, ex::getMessage);
            // A OverlappingFileLockException was generated which also means
            // the file is already locked.
            try {
                raf.close();
            } catch(IOException ex2) {
                logger.log(Level.WARNING, ex2, ex2::getMessage);
            }
            return 1;
        } catch (IOException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
            // Some other type of IO exception was generated. We could not create
            // a file lock so just return unknown.
            try {
                raf.close();
            } catch(IOException ex2) {
                logger.log(Level.WARNING, ex2, ex2::getMessage);
            }
            return 0;
        }
    }

    /**
     * This method returns the path of the program file, creating it with
     * default screen and program settings if it does not exist.
     */
    private String ensureProjectFile() {
        // Get the name of the program file.
        String projectFilePath = getProjectFilePath();
        File fp = new File(projectFilePath);
        // Directories are prepared before the existence check. The defaults written here are the
        // screen and split values a first start reads back.
        StringUtil.prepareDirectories();
        if (!fp.exists()) {
        	try {
        		File parent = new File(fp.getParent());
        		parent.mkdirs();
    			fp.createNewFile();
	            PrintWriter writer = new PrintWriter(new FileWriter(fp));
	            writer.println("Screen Settings:");
                writer.println("     Screen X: 25");
                writer.println("     Screen Y: 25");
                writer.println("     Screen Width: 750");
                writer.println("     Screen Height: 550");
                writer.println("     Screen Maximized: normal");
                writer.println("     Split Vertical: 175");
                writer.println("     Split Explorer: 225");
                writer.println("     Split Message: 375");
                writer.println("End:");
                writer.println();
                
	            writer.println("Program Settings:");
	            String userHome = "";
	            try {
					 // If JFileChooser fails, the default directory is taken from FileSystemView
					 // instead.
					 userHome = new JFileChooser().getFileSystemView().getDefaultDirectory().toString();
				} catch (Exception ex) {
					logger.log(Level.WARNING, ex, ex::getMessage);
                    userHome = FileSystemView.getFileSystemView().getDefaultDirectory().getAbsolutePath();
				}
	            writer.println("     Projects Home: " + userHome);
	            writer.println("End:");
	            writer.close();
        	}
    		catch (IOException ex)
    		{
    		    // Failure is only logged and the path is still returned. The constructor then
    		    // finds the file missing or unreadable and sets modified.
    		    logger.log(Level.WARNING, ex, ex::getMessage);
    		    ex.printStackTrace();
    		}
        }
        return projectFilePath;
    }

    public static String getProjectFilePath()
    {
        // For example, the application directory plus separator plus projects, the version suffix
        // and .hms.
        return StringUtil.applicationDirectory() + File.separator + projectsFileName;
    }
    
    public void registerObserver ( ProjectObserver o )
    {
        // Registration is not locked. Every notify method iterates over a copy, so observers may
        // register or unregister during a callback.
        observers.add ( o );
    }

    public void unregisterObserver ( ProjectObserver o )
    {
        observers.remove ( o );
    }

    private List<ProjectObserver> observerSnapshot() {
        return new ArrayList<>(observers);
    }

    private void notifyProjectOpened()
    {
        for (ProjectObserver obs: new ArrayList<ProjectObserver> ( observers ))
        {
            obs.onProjectOpened ( currentProject );
        }
    }

    /**
     * Tells the observers that a project is closed and that no project is current now, so that
     * the windows and views of the closed project close or empty. Every project that another
     * replaces is closed first, so this is the one change of the current project that the
     * observers hear; the new one comes as opened.
     *
     * @param closed the project that was closed
     */
    private void notifyProjectClosed(Project closed)
    {
        for (ProjectObserver obs: observerSnapshot())
        {
            obs.onProjectClosed ( closed );
            obs.onProjectChanged ( null );
        }
    }

    private void notifyRecentProjectsChanged()
    {
        for (ProjectObserver obs: new ArrayList<ProjectObserver> ( observers ))
        {
            // Observers receive the live recent list, not a copy.
            obs.onRecentProjectsChanged ( this.recentProjects );
        }
    }

    
    private void notifyProjectClosing()
    {
        for (ProjectObserver obs: new ArrayList<ProjectObserver> ( observers ))
        {
            obs.onProjectClosing ( currentProject );
        }
    }

    private void notifyProjectDeleting() {
        for (ProjectObserver obs: new ArrayList<ProjectObserver>( observers ))
        {
            obs.onProjectDeleting ( currentProject );
        }
    }

    private void notifyProjectRenaming() {
        for (ProjectObserver obs: new ArrayList<ProjectObserver>( observers ))
        {
            obs.onProjectRenaming ( currentProject );
        }
    }

    private void notifyProjectRenamed() {
        for (ProjectObserver obs: new ArrayList<ProjectObserver>( observers ))
        {
            obs.onProjectRenamed ( currentProject );
        }
    }

    private void notifyCopyStarting() {
        for (ProjectObserver obs: observerSnapshot())
        {
            // Only observers that also implement ProjectTransferListener receive copy, move, save
            // and progress events.
            if ( obs instanceof ProjectTransferListener ) {
                ((ProjectTransferListener)obs).onCopyStarting();
            }
        }
    }

    private void notifyCopyFinished() {
        for (ProjectObserver obs: observerSnapshot())
        {
            if ( obs instanceof ProjectTransferListener ) {
                ((ProjectTransferListener)obs).onCopyFinished();
            }
        }
    }
    private void notifyProjectMoving(String projectName, String directory) {
        for (ProjectObserver obs: observerSnapshot())
        {
            if ( obs instanceof ProjectTransferListener listener ) {
                listener.onProjectMoving(projectName, directory);
            }
        }
    }

    private void notifyProjectMoved(String projectName, String directory) {
        for (ProjectObserver obs: observerSnapshot())
        {
            if (obs instanceof ProjectTransferListener listener) {
                listener.onProjectMoved(projectName, directory);
            }
        }
    }

    protected void notifySaveStarting() {
        for (ProjectObserver obs: observerSnapshot()) {
            if (obs instanceof ProjectTransferListener listener) {
                listener.onSaveStarting();
            }
        }
    }
    
    protected void notifySaveFinished() {
        for (ProjectObserver obs: observerSnapshot()) {
            if (obs instanceof ProjectTransferListener listener) {
                listener.onSaveFinished();
            }
        }
    }
    
    protected void notifyProgress(int p) {
        for (ProjectObserver obs: observerSnapshot()) {
            if (obs instanceof ProjectTransferListener listener) {
                listener.onProgress(p);
            }
        }
    }        

}
