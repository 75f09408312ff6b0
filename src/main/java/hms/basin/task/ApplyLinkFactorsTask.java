/*
 * Copies the mean error of each frequency-parameter row of an optimization analysis onto a
 * forecast alternative. A parameter whose option has a parent is applied as a factor on the parent
 * path. Any other parameter is set as a value on its own path. Rows whose option is not among the
 * alternative's parameters for that category are skipped.
 */
package hms.basin.task;

import hec.heclib.util.HecDouble;
import hms.util.NumberUtils;
import hms.model.Parameter;
import hms.model.ModelOption;
import hms.model.ModelUtils;
import hms.model.UncertaintyParameter;
import hms.model.basin.baseflow.LinearReservoirParameter;
import hms.model.forecast.AdjustmentMode;
import hms.model.forecast.BasinParameterEntry;
import hms.model.forecast.ForecastAlternative;
import hms.model.optimization.OptimizationAnalysis;
import hms.results.FrequencyParameters;

import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.Callable;

public class ApplyLinkFactorsTask implements Callable {

  private final BasinParameterEntry optimization;

  public ApplyLinkFactorsTask(BasinParameterEntry optimization) {
    this.optimization = optimization;
  }

  /**
   * Always returns 0 when it returns at all, because applyFactors catches nothing and any
   * exception passes to the caller.
   */
  public Integer execute() throws Exception {
    applyFactors();
    return 0;
  }

  private void applyFactors() {
    final OptimizationAnalysis analysis = optimization.getAnalysis();
    final ForecastAlternative alternative = optimization.getAlternative();

    // Without the analysis, the alternative or the analysis's row store there is nothing to read
    // or apply, so the task does nothing.
    if (analysis == null || alternative == null || analysis.getDataStore4() == null) {
      return;
    }

    for (FrequencyParameters row : analysis.getDataStore4().getRows()) {

      final String name = row.getName();
      // This object is changed in place below, by rounding and setting its precision, before it is
      // passed on.
      final HecDouble link = row.getMeanError();
      final UncertaintyParameter path = row.getPath();
      final ModelOption model = path.getOption();

      // Parameters with a parent are adjusted by factor on the parent path
      if (ModelUtils.hasParent(model)) {
        final UncertaintyParameter parentPath = ModelUtils.wrapWithParent(path);
        // Rows whose parent path cannot be built are skipped.
        if  (parentPath == null) {
          continue;
        }
        final List<ModelOption> app = alternative.getParameters(parentPath.getCategory()).stream()
          .map(Parameter::getOption)
          .toList();
        if (!app.contains(parentPath.getOption())) {
          continue;
        }
        
        if (LinearReservoirParameter.GW_FRACTION_SF_TYPES.contains(model)) {
          // Rounding toward negative infinity to three places turns 0.4567 into 0.456, not 0.457,
          // and turns -0.4561 into -0.457.
          double roundDouble = NumberUtils.roundDoubleMode(link.value(), 3, RoundingMode.FLOOR);
          link.set(roundDouble);
        }   
        link.setPrecision(3);
        alternative.applyAdjustment(name, parentPath, AdjustmentMode.FACTOR, link);

      } else {
        final List<ModelOption> app = alternative.getParameters(path.getCategory()).stream()
          .map(Parameter::getOption)
          .toList();
        if (!app.contains(path.getOption())) {
          continue;
        }
        // Unlike the parent case, the mean error is set as the value itself rather than used as a
        // factor.
        alternative.setElementAdjustment(name, path, AdjustmentMode.VALUE, link);
      }      
    }
  }

  @Override
  public Object call() throws Exception {
    return execute();
  }
}
