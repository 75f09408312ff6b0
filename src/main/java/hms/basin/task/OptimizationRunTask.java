/*
 * Runs a forecast alternative the way AnalysisRunTask does, but first handles each optimization
 * entry listening to the alternative. For each entry, the entry is set active on its analysis and
 * the analysis is toggled with the same flag. When that gives a non-negative status,
 * ApplyLinkFactorsTask applies the entry's results to the alternative. A failure within one entry
 * is logged and the next entry still runs.
 */
package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.forecast.BasinParameterEntry;
import hms.model.forecast.ForecastAlternative;
import hms.model.optimization.OptimizationAnalysis;

import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OptimizationRunTask extends AnalysisRunTask implements Callable {

  private static final Logger LOGGER = Logger.getLogger(OptimizationRunTask.class.getName());

  public OptimizationRunTask(
      final ForecastAlternative analysis,
      boolean flag,
      String name,
      String description) {
    super(analysis, flag, name, description);
  }

  @Override
  public Integer execute() {
    try {

      for (BasinParameterEntry optimization : analysis.getListeners()) {
        analyzeOptimization(optimization);
      }

      final int status = this.analysis.setExecuting(flag);
      final boolean ok = status == 0;

      if (ok) {
        analysis.copyDssRecords(name, description);
      }

      this.analysis.setAllowEdits(ok);
      return status;

    } catch (Throwable t) {
      ErrorProcessor.notifyError(t);
      // Unlike the parent task, a failure here also disallows edits before -1 is returned.
      analysis.setAllowEdits(false);
    }
    return -1;
  }

  private void analyzeOptimization(BasinParameterEntry optimization) {
    final OptimizationAnalysis analysis = optimization.getAnalysis();
    // An entry without an analysis is skipped with a warning, and the other entries still run.
    if (analysis == null) {
      LOGGER.log(Level.WARNING,
          "Optimization analysis not found: " + optimization.getName());
      return;
    }
    analysis.setActiveEntry(optimization);
    Integer status;
    try {
      status = new OptimizationToggleTask(analysis.getName(),
          flag
      ).doWork();
      // Apply the optimized values only when the toggle succeeded
      final boolean linked = (status != null) && (status >= 0);
      if (linked) {
        new ApplyLinkFactorsTask(optimization).execute();
      }

    } catch (Exception ex) {
      LOGGER.log(Level.WARNING, ex, ex::getMessage);
    } finally {
      // Clearing in finally means the analysis never keeps this entry active after the call, even
      // when the toggle or the apply throws.
      analysis.setActiveEntry((BasinParameterEntry) null);
    }
  }

  @Override
  public Object call() throws Exception {
    return execute();
  }
}
