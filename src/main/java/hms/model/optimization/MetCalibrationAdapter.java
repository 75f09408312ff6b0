/*
 * Passes each count from the meteorologic model adapter on to the optimization analysis, until
 * detach drops the analysis.
 */
package hms.model.optimization;

import hms.model.met.MetAdapter;
import hms.model.met.MeteorologicModel;

class MetCalibrationAdapter extends MetAdapter {
    private OptimizationAnalysis calibration;

    public MetCalibrationAdapter(MeteorologicModel model, OptimizationAnalysis calibration) {
        super(model);
        this.calibration = calibration;
    }

    @Override
    public void detach() {
        super.detach();
        this.calibration = null;
    }

    @Override
    public void onCount(int count) {
        // Expects detach not to have run yet, since detach sets the analysis to null.
        calibration.onCount(count);
    }
}
