/*
 * Relays SoilMoistureAccount change events to the LsmPanel that creates it: each of the 14
 * on…Changed overrides calls the panel's refresh method for the same parameter. The ParameterValue
 * argument is never used, because the panel rereads the current value and units from the model.
 */
package hms.gui.loss.components;

import hms.ParameterValue;
import app.model.basin.loss.SoilMoistureAccount;
import hms.model.basin.loss.SoilMoistureAccountListener;

class LsmListener extends SoilMoistureAccountListener {
    /**
     * Linked panel.
     */
    final LsmPanel lsmPanel;

    /**
     * Creates listener for specified basin model and panel.
     *
     * @param panel linked panel.
     * @param basin basin model.
     */
    LsmListener (final LsmPanel panel, final SoilMoistureAccount basin) {
        // The model goes to the base listener, and the panel reference is used only by the event
        // methods below.
        super (basin);
        this.lsmPanel = panel;
    }

    /**
     * Only the soil row is redrawn. Other rows keep their text, including unapplied edits, but an
     * unapplied edit in the soil field itself is replaced.
     */
    @Override
    public void onSoilChanged (final ParameterValue value) {
        lsmPanel.refreshSoil ();
    }

    @Override
    public void onGw1Changed (final ParameterValue value) {
        lsmPanel.refreshGw1 ();
    }

    @Override
    public void onGw2Changed (final ParameterValue value) {
        lsmPanel.refreshGw2 ();
    }

    @Override
    public void onMaxInfilChanged (final ParameterValue value) {
        lsmPanel.refreshMaxInfil ();
    }

    @Override
    public void onImpervChanged (final ParameterValue value) {
        lsmPanel.refreshImperv ();
    }

    @Override
    public void onMaxSoilChanged (final ParameterValue value) {
        lsmPanel.refreshMaxSoil ();
    }

    @Override
    public void onTensionChanged (final ParameterValue value) {
        lsmPanel.refreshTension ();
    }

    @Override
    public void onSoilPercChanged (final ParameterValue value) {
        lsmPanel.refreshSoilPerc ();
    }

    @Override
    public void onMaxGw1Changed (final ParameterValue value) {
        lsmPanel.refreshMaxGw1 ();
    }

    @Override
    public void onPercGw1Changed (final ParameterValue value) {
        lsmPanel.refreshPercGw1 ();
    }

    @Override
    public void onResGw1Changed (final ParameterValue value) {
        lsmPanel.refreshResGw1 ();
    }

    @Override
    public void onMaxGw2Changed (final ParameterValue value) {
        lsmPanel.refreshMaxGw2 ();
    }

    @Override
    public void onPercGw2Changed (final ParameterValue value) {
        lsmPanel.refreshPercGw2 ();
    }

    @Override
    public void onResGw2Changed (final ParameterValue value) {
        lsmPanel.refreshResGw2 ();
    }
}
