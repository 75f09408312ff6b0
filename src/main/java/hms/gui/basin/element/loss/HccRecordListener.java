/*
 * Routes each change event of a constant channel loss to the matching row of an HccLossPanel. The
 * passed value is ignored, because the row rereads the model.
 */
package hms.gui.basin.element.loss;

import hms.ParameterValue;
import hms.model.basin.channelloss.ChannelLossListener;
import hms.model.basin.channelloss.ConstantChannelLoss;

class HccRecordListener extends ChannelLossListener {
    final HccLossPanel panel;

    HccRecordListener(HccLossPanel panel, ConstantChannelLoss loss) {
        super(loss);
        this.panel = panel;
    }

    @Override
    public void onRateChanged(ParameterValue pv) {
        panel.refreshFlowRate();
    }

    @Override
    public void onFractionChanged(ParameterValue pv) {
        panel.refreshRatio();
    }
}
