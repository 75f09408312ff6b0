/*
 * Routes each change event of a deficit-and-constant channel loss to the matching row of an
 * HdcLossPanel: initial deficit, maximum deficit or percolation rate. The passed value is ignored.
 * Each refresh rereads the model, so the row shows the model's current value and units.
 */
package hms.gui.basin.element.loss;

import hms.ParameterValue;
import hms.model.basin.channelloss.DeficitConstantChannelLoss;
import hms.model.basin.channelloss.DeficitConstantChannelLossListener;

class HdcRecordListener extends DeficitConstantChannelLossListener {

    final HdcLossPanel panel;

    HdcRecordListener(HdcLossPanel panel, DeficitConstantChannelLoss
        loss) {
        super(loss);
        this.panel = panel;
    }

    @Override
    public void onInitialDeficitChanged(ParameterValue pv) {
        panel.refreshInitialDeficit();
    }

    @Override
    public void onMaximumDeficitChanged(ParameterValue pv) {
        panel.refreshMaximumDeficit();
    }

    @Override
    public void onPercolationRateChanged(ParameterValue pv) {
        panel.refreshPercolation();
    }
}
