/*
 * Refreshes the single rate row of a PercolationLossPanel on each update; the passed value is
 * ignored and the row rereads the model.
 */
package hms.gui.basin.element.loss;

import hms.ParameterValue;
import hms.model.basin.channelloss.ChannelLoss;
import hms.model.basin.channelloss.PercolationUpdater;

class PercolationRecordListener extends PercolationUpdater {
    final PercolationLossPanel panel;

    PercolationRecordListener(PercolationLossPanel panel, ChannelLoss loss) {
        super(loss);
        this.panel = panel;
    }

    @Override
    public void update(ParameterValue pv) {
        panel.refreshPercRate();
    }
}
