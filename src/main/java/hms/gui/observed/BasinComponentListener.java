/*
 * Forwards events of one basin element to an ObservedDataFrame. A name change asks the frame to
 * refresh. A flow or stage gage change asks the frame to reload, and the SWE gage event is not
 * handled here.
 */
package hms.gui.observed;

import hms.model.basin.BasinElementListener;
import hms.model.basin.BasinElement;

/**
 * Basin-element adapter that refreshes or reloads the owning frame when the element changes.
 */
class BasinComponentListener extends BasinElementListener {
    final ObservedDataFrame owner;

    BasinComponentListener(ObservedDataFrame owner, BasinElement element) {
        super(element);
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
}
