/*
 * Passes each change event from the basin model adapter on to the optimization analysis, until
 * release drops the analysis.
 */
package hms.model.optimization;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinModel;

class BasinCalibrationAdapter extends BasinModelAdapter {
    private OptimizationAnalysis calibration;

    public BasinCalibrationAdapter(BasinModel model, OptimizationAnalysis calibration) {
        super(model);
        this.calibration = calibration;
    }

    @Override
    public void release() {
        super.release();
        this.calibration = null;
    }

    @Override
    public void notifyChanged(int event) {
       // Expects release not to have run yet, since release sets the analysis to null.
       calibration.onChanged(event);
    }
}
