/*
 * Asks the engine to delete the project, passing whether its data and its files are removed.
 * Returns the engine's status, or reports any throwable and returns -1.
 */
package hms.basin.task;

import hms.ErrorProcessor;
import hms.Hms;

import java.util.concurrent.Callable;

public class DeleteProjectTask implements Callable {

  private boolean deleteData;
  private boolean deleteFiles;

  public DeleteProjectTask(boolean deleteData, boolean deleteFiles) {
    this.deleteData = deleteData;
    this.deleteFiles = deleteFiles;
  }

  public Integer execute() throws Exception {
    try {
      return Hms.hmsEngine().deleteProject(deleteData, deleteFiles);
    } catch (Throwable t) {
      ErrorProcessor.notifyError(t);
    }
    return -1;
  }

  @Override
  public Object call() throws Exception {
    return execute();
  }
}
