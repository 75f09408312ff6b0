/*
 * Forwards HypotheticalStorm events to the editor. A storm type change rebuilds the editor around
 * the new pattern object and is the only event that also calls notifyChanged. Each other event
 * refreshes the matching part of the precipitation panel or, for the two spatial events, the
 * spatial panel's method or grid chooser.
 */
package hms.gui.area.pattern;

import hms.ParameterValue;
import hms.model.met.depthArea.HypotheticalStorm;
import hms.model.met.depthArea.PatternKind;
import hms.model.met.depthArea.ReductionType;
import hms.model.met.depthArea.StormListener;

/**
 * {@link StormListener} for the {@link HypotheticalStormEditor} class.
 */
class StormEventHandler extends StormListener {
    /**
     * Every callback reaches the editor's package-visible panels through this reference.
     */
    final HypotheticalStormEditor outer;

    StormEventHandler(HypotheticalStormEditor outer, HypotheticalStorm stormModel) {
        super(stormModel);
        this.outer = outer;
    }

    @Override
    public void stormTypeChanged(PatternKind patternKind) {
        // The rebuild runs before notifyChanged, so anything notified sees the resynced widgets
        // and the new data listener.
        outer.rebuildForStormType();
        outer.notifyChanged();
    }

    @Override
    public void precipMethodChanged() {
        outer.precipitationPanel.refreshPrecipMethod();
    }

    @Override
    public void depthModeChanged() {
        outer.precipitationPanel.refreshDepthMode();
    }

    @Override
    public void precipFreqGridChanged() {
        outer.precipitationPanel.refreshPrecipFreqGrid();
    }

    @Override
    public void computationPointChanged() {
        outer.precipitationPanel.refreshComputationPoint();
    }

    @Override
    public void depthChanged(ParameterValue value) {
        outer.precipitationPanel.refreshDepth();
    }

    @Override
    public void reductionChanged(ReductionType reductionType) {
        outer.precipitationPanel.refreshReduction();
    }

    @Override
    public void stormAreaChanged(ParameterValue value) {
        outer.precipitationPanel.refreshStormArea();
    }

    @Override
    public void spatialPatternMethodChanged() {
        outer.spatialPatternPanel.refreshMethodChooser();
    }

    @Override
    public void spatialPatternGridChanged() {
        outer.spatialPatternPanel.refreshGridChooser();
    }
}
