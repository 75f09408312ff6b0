/*
 * Creates a paired-data record of the given type in the data store's paired-data store, with the
 * given name and description. Returns 0 once createPairedData returns, or -1 after reporting any
 * throwable it raises.
 */
package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;

import java.util.concurrent.Callable;

public class PairedDataWriteTask implements Callable {

  private String name;
  private String description;
  private hms.model.data.grid.DataType pairedData;

  public PairedDataWriteTask(String name, String description, hms.model.data.grid.DataType pairedData) {
    this.name = name;
    this.description = description;
    this.pairedData = pairedData;
  }

  public Integer execute() throws Exception {
    try {
      DataStore.getPairedDataStore().createPairedData(name, description, pairedData);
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
