/*
 * A SelectableComboBox of strings whose isEnabled always returns false, so it reports itself as
 * disabled regardless of any setEnabled call.
 */
package hms.gui.basin;

import hms.gui.widgets.SelectableComboBox;

class OutputControlComboBox extends SelectableComboBox<String> {

    final UncertaintyAnalysisPanel owner;

    OutputControlComboBox(final UncertaintyAnalysisPanel owner, final int keyCode) {
        super(keyCode);
        this.owner = owner;
    }

    public boolean isEnabled() {
        return false;
    }
}
