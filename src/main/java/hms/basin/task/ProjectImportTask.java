/*
 * Imports one basin model, meteorologic model or control into a project from a source path and a
 * secondary path; importType 0, 1 or 2 selects which. The target is the project given through
 * setProject, or else the current DataStore project, looked up when importData runs. It returns 0
 * on success and -1 when the import returns null or throws; any other importType imports nothing
 * and returns 0.
 */
package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.data.DataStore;
import hms.model.met.MetFile;
import hms.model.project.TimingControl;

import java.util.concurrent.Callable;

public class ProjectImportTask implements Callable {
    private Project project = null;
    private int importType;
    private String sourcePath;
    private String secondaryPath;
    private String description;

    public ProjectImportTask(int importType, String source,
                             String secondaryPath) {
        this.importType = importType;
        sourcePath = source;
        this.secondaryPath = secondaryPath;
        description = "";
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public Integer importData() throws Exception {
        try {
            int retVal = 0;

            if (project == null) {
                // The fallback is resolved only here, so setProject has to be called before
                // importData to take effect; the fallback is then kept in the field.
                project = DataStore.getProject();
            }

            if (importType == 0) {
                // a basin model
                BasinProxy basin = project.importBasin(sourcePath,
                        secondaryPath);

                if (basin != null) {
                    retVal = 0;
                    // The description is applied only when it is non-null and non-empty.
                    if (description != null && description.length() > 0) {
                        // The basin is acquired so its model can be edited, and released straight
                        // after.
                        basin.acquire().setDescription(description);
                        basin.release();
                    }
                } else {
                    retVal = -1;
                }
            } else if (importType == 1) {
                // a meteorology model
                MetFile met = project.importMet(sourcePath,
                        secondaryPath);

                if (met != null) {
                    retVal = 0;
                    if (description != null && description.length() > 0) {
                        // The met model follows the same pattern, acquired through acquireModel
                        // and then released.
                        met.acquireModel().setDescription(description);
                        met.release();
                    }
                } else {
                    retVal = -1;
                }
            } else if (importType == 2) {
                // a control
                TimingControl control = project.importControl(sourcePath,
                        secondaryPath);

                if (control != null) {
                    retVal = 0;
                    if (description != null && description.length() > 0) {
                        // Controls are edited directly, with no acquire or release.
                        control.setDescription(description);
                    }
                } else {
                    retVal = -1;
                }
            }

            // An importType outside 0 to 2 falls through with retVal still 0.
            return retVal;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return -1;
        }
    }

    @Override
    public Object call() throws Exception {
        return importData();
    }
}
