/*
 * Relays events from an area-dependent pattern to the editor: a duration change refreshes the
 * precipitation panel's duration, and a change in the pattern list rebuilds the area table and
 * then calls notifyChanged.
 */
package hms.gui.area.pattern;

import hms.ParameterValue;
import hms.model.met.depthArea.StormPattern;
import hms.model.met.depthArea.AreaDependentPatternListener;

/**
 * Pattern listener for the {@link HypotheticalStormEditor} class.
 */
class ParametricStormHandler extends AreaDependentPatternListener {
    final HypotheticalStormEditor outer;

    ParametricStormHandler(HypotheticalStormEditor outer, StormPattern source) {
        super(source);
        this.outer = outer;
    }

    @Override
    public void durationChanged(ParameterValue value) {
        outer.precipitationPanel.refreshDuration();
    }

    @Override
    public void patternsChanged() {
        outer.reloadAreaPattern();
        outer.notifyChanged();
    }
}
