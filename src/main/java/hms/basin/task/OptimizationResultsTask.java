/*
 * Shows an optimization's parameter values in the forecast view. It reads the FrequencyParameters
 * list from getDataStore4 on the calling thread. Then, on the event thread, it opens the forecast
 * and sets each parameter whose path wraps to an uncertainty parameter to a value rounded to three
 * places. A missing forecast, analysis or data store means nothing happens, and execute returns 0
 * in every case.
 */
package hms.basin.task;

import hms.Hms;
import hms.model.ModelUtils;
import hms.model.UncertaintyParameter;
import hms.model.basin.baseflow.LinearReservoirParameter;
import hms.model.forecast.BasinParameterEntry;
import hms.model.forecast.ForecastAlternative;
import hms.model.optimization.OptimizationAnalysis;
import hms.results.FrequencyParameters;
import hms.util.NumberUtils;

import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

public class OptimizationResultsTask implements Callable {
    private final BasinParameterEntry link;

    public OptimizationResultsTask(BasinParameterEntry link) {
        this.link = link;
    }

    public Integer execute() throws Exception {
        showResults();
        return 0;
    }

    private void showResults() {
        final ForecastAlternative fa = link.getForecast();
        OptimizationAnalysis oa = link.getOptimization();

        // Any of these missing makes the call return without showing anything.
        if (fa == null || oa == null || oa.getDataStore4() == null) {
            return;
        }

        // The list is read before invokeLater, and the event-thread lambda works on that same
        // list.
        final List<FrequencyParameters> fpList = oa.getDataStore4().getParameters();

        SwingUtilities.invokeLater(() -> {
            Hms.hmsDialogManager().showForecast(null, fa);

            for (FrequencyParameters fp : fpList) {
                String name = fp.getName();
                UncertaintyParameter up = ModelUtils.wrapWithParent(fp.getPath());

                // Parameters whose path does not wrap to an uncertainty parameter are skipped.
                if (up == null) {
                    continue;
                }

                // groundwater fraction parameters are floored instead of rounded
                double dv = fp.getMeanError().value();
                RoundingMode mode;

                // With three places, a mean error of 0.12389 becomes 0.123 under FLOOR for the
                // groundwater fraction data sets, and 0.124 under HALF_UP for all other
                // parameters.
                if (LinearReservoirParameter.GW_FRACTION_SF_TYPES.contains(fp.getPath().getDataSet())) {
                    mode = RoundingMode.FLOOR;
                } else {
                    mode = RoundingMode.HALF_UP;
                }

                String result = String.valueOf(NumberUtils.roundDoubleMode(dv, 3, mode));
                Hms.hmsDialogManager().setParameterValue(name, up, result);
            }
        });
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
