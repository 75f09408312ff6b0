/*
 * Builds a grid reference with the given name and type, sets its description, and adds it to the
 * data store's grid store. The description is set before addGrid, so the grid enters the store
 * already described. Success returns 0; any throwable from these steps is reported and returns -1.
 */
package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridModelStore;

import java.util.concurrent.Callable;

public final class ParameterGridCreateTask implements Callable {

  private final String name;
  private final String description;
  private final DataType gridType;

  public ParameterGridCreateTask(
      String name,
      String description,
      DataType gridType) {
    this.name = name;
    this.description = description;
    this.gridType = gridType;
  }

  public Integer execute() throws Exception {
    try {
      final GridModelStore gridStore = DataStore.getGridStore();
      final DataReference grid = DataReference.create(name, gridType);
      grid.setDescription(description);
      gridStore.addGrid(grid);
      return 0;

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
