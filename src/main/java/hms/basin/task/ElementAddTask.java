/*
 * Creates one element in a basin model with the given name and description, as a subbasin unless
 * setKind is called before execute. The model is taken from its proxy and released in a finally
 * block, so a failed create still releases it. Success returns 0; any failure is reported and
 * returns -1.
 */
package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxy;
import hms.model.project.ElementType;

import java.util.concurrent.Callable;

public class ElementAddTask implements Callable {

  private BasinProxy basin;
  private String name;
  private String description;
  private ElementType kind;

  public ElementAddTask(BasinProxy basin, String name, String description) {
    this.basin = basin;
    this.name = name;
    this.description = description;
    this.kind = ElementType.SUBBASIN;
  }

  public void setKind(ElementType kind) {
    this.kind = kind;
  }

  public Integer execute() throws Exception {
    try {
      final BasinModel basin = this.basin.acquire();
      try {
        basin.createElement(name, description, kind);
      } finally {
        this.basin.release();
      }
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
