/*
 * Routes each change event of a Green-Ampt channel loss to the matching HgaLossPanel row; a
 * moisture deficit change refreshes the row labelled initial deficit. The passed value is ignored,
 * because each refresh rereads the model.
 */
package hms.gui.basin.element.loss;

import hms.ParameterValue;
import hms.model.basin.channelloss.GreenAmptChannelLoss;
import hms.model.basin.channelloss.GreenAmptChannelLossListener;

class HgaRecordListener extends GreenAmptChannelLossListener {
    final HgaLossPanel panel;

    HgaRecordListener(HgaLossPanel panel, GreenAmptChannelLoss loss) {
        super(loss);
        this.panel = panel;
    }

    @Override
    public void onMoistureDeficitChanged(ParameterValue pv) {
        panel.refreshInitialDeficit();
    }

    @Override
    public void onWettingFrontSuctionChanged(ParameterValue pv) {
        panel.refreshSuction();
    }

    @Override
    public void onHydraulicConductivityChanged(ParameterValue pv) {
        panel.refreshConductivity();
    }
}
