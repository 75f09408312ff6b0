/*
 * Wraps the project's importHEC1 call, which takes basin, meteorologic, control and DSS files and
 * a project name, as a Callable. The import's result is passed through; any throwable is reported
 * to the error processor and turned into -1.
 */
package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;

import java.util.concurrent.Callable;

public class Hec1ImportTask implements Callable {
    private String basinFile;
    private String metFile;
    private String controlFile;
    private String dssFile;
    private String projectName;

    public Hec1ImportTask(String basinFile, String metFile, String controlFile,
                          String dssFile, String projectName) {
        this.basinFile = basinFile;
        this.metFile = metFile;
        this.controlFile = controlFile;
        this.dssFile = dssFile;
        this.projectName = projectName;
    }

    public Integer importHec1() throws Exception {
        try {
            return DataStore.getProject().importHEC1(basinFile, metFile,
                    controlFile, dssFile, projectName);
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }
        // Reached only after a throwable has been caught, because the try returns on success.
        return -1;
    }

    @Override
    public Object call() throws Exception {
        return importHec1();
    }
}
