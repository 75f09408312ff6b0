/*
 * Runs a forecast alternative as a task. It passes the flag to setExecuting, copies the DSS
 * records under the given name and description only when the status is 0, and allows edits only on
 * that status. Any throwable is reported and returns -1 without touching the edit setting.
 */
package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.forecast.ForecastAlternative;

import java.util.concurrent.Callable;

public class AnalysisRunTask implements Callable {

  final ForecastAlternative analysis;
  final boolean flag;
  final String name;
  final String description;

  public AnalysisRunTask(
      final ForecastAlternative analysis,
      boolean flag,
      String name,
      String description) {
    this.analysis = analysis;
    this.flag = flag;
    this.name = name;
    this.description = description;
  }

  public Integer execute() throws Exception {

    try {
      final int status = this.analysis.setExecuting(flag);
      final boolean ok = status == 0;
      if (ok) {
        this.analysis.copyDssRecords(name, description);
      }
      this.analysis.setAllowEdits(ok);
      return status;

    } catch (Throwable ex) {
      ErrorProcessor.notifyError(ex);
      return -1;
    }
  }

  @Override
  public Object call() throws Exception {
    return execute();
  }
}
