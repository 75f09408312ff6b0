/*
 * Forwards events of one subbasin to an ObservedDataFrame. A name change refreshes the frame, and
 * a flow, stage or SWE gage change reloads it. The SWE event is the one that
 * BasinComponentListener does not cover.
 */
package hms.gui.observed;

import hms.model.basin.ElementAdapter;
import hms.model.basin.Subbasin;

/**
 * Subbasin adapter that refreshes or reloads the owning frame when the element changes.
 */
class SubbasinListener extends ElementAdapter {
    final ObservedDataFrame owner;

    SubbasinListener(ObservedDataFrame owner, Subbasin subbasin) {
        super(subbasin);
        this.owner = owner;
    }

    @Override public void nameChanged(String oldName, String newName) {
        owner.refresh();
    }

    @Override public void flowGageChanged(String name) {
        owner.reload();
    }

    @Override public void stageGageChanged(String name) {
        owner.reload();
    }

    @Override public void sweGageChanged(String name) {
        owner.reload();
    }
}
