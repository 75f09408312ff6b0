package hms.gui.k.editors;

import hms.model.basin.canopy.CanopyRecord;
import hms.model.basin.canopy.ValueListener;

/**
 * Passes value changes of a {@link CanopyRecord} to the gage name of a {@link CanopyRow}
 */
class CanopyValueListener extends ValueListener {

    final CanopyRow owner;
    CanopyValueListener(CanopyRow owner, CanopyRecord source) {
        super(source);
        this.owner = owner;
    }

    /**
     * Called when the value of the record has changed.
     *
     * @param key The new value
     */
    @Override
    public void onRowValueChanged(String key) {
        // The key argument is the new value. It becomes the row's gage name as given, replacing
        // the previous one.
        owner.setGageName(key);
    }
}
