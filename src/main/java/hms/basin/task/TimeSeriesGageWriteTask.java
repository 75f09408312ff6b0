/*
 * Creates a time-series gage of the given type in the data store's gage store, with the given name
 * and description. Returns 0 when createGage returns normally, or -1 after reporting any throwable
 * it raises.
 */
package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;

import java.util.concurrent.Callable;

public class TimeSeriesGageWriteTask implements Callable {

  private String name;
  private String description;
  private GageType gageType;

  public TimeSeriesGageWriteTask(String name, String description, GageType gageType) {
    this.name = name;
    this.description = description;
    this.gageType = gageType;
  }

  public Integer execute() throws Exception {
    try {
      DataStore.getGageStore().createGage(name, description, gageType);
      return 0;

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
