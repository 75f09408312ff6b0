/*
 * Relays events from a specified pattern to the editor: a duration change refreshes the
 * precipitation panel's duration, and a new pattern name is shown in the editor's pattern chooser
 * without calling notifyChanged.
 */
package hms.gui.area.pattern;

import hms.ParameterValue;
import hms.model.met.depthArea.SpecifiedPattern;
import hms.model.met.depthArea.SpecifiedPatternListener;

/**
 * Pattern listener for the {@link HypotheticalStormEditor} class.
 */
class PatternStormHandler extends SpecifiedPatternListener {
    final HypotheticalStormEditor outer;

    PatternStormHandler(HypotheticalStormEditor outer, SpecifiedPattern pattern) {
        super(pattern);
        this.outer = outer;
    }

    @Override
    public void durationChanged(ParameterValue value) {
        outer.precipitationPanel.refreshDuration();
    }

    @Override
    public void patternNameChanged(String text) {
        outer.updatePatternText();
    }
}
