/*
 * Creates a project through the engine with the given name, folder and description, then stores
 * the given interval in the data store's settings.
 */
package hms.basin.task;

import hms.ErrorProcessor;
import hms.Hms;
import hms.model.data.DataStore;

import java.util.concurrent.Callable;

public class ProjectCreateTask implements Callable {

  private String projectName;
  private String folder;
  private String description;
  private int interval;


  public ProjectCreateTask(String projectName, String directory, String description, int interval) {
    this.projectName = projectName;
    this.folder = directory;
    this.description = description;
    this.interval = interval;
  }

  public Integer execute() throws Exception {
    try {
      // A null result means no project was made. In that case the interval is left unset and -1 is
      // returned without any error report.
      if (Hms.hmsEngine().createProject(projectName, folder, description) != null) {
        DataStore.getSettings().setInterval(interval);
        return 0;
      }

    } catch (Throwable ex) {
      ErrorProcessor.notifyError(ex);
    }
    return -1;
  }

  @Override
  public Object call() throws Exception {
    return execute();
  }
}
