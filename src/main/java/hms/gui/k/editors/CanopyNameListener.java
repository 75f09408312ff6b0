package hms.gui.k.editors;

import hms.model.basin.canopy.CanopyData;
import hms.model.basin.canopy.NameListener;

/**
 * Passes name changes of a {@link CanopyData} to the grid name of a {@link CanopyRow}
 */
class CanopyNameListener extends NameListener {

    final CanopyRow owner;
    CanopyNameListener(CanopyRow owner, CanopyData source) {
        super(source);
        this.owner = owner;
    }

    /**
     * Called when the name of a {@code source} changes.
     *
     * @param value The new name.
     */
    @Override
    public void onNameChanged(String value) {
        // Every rename of the source overwrites the row's grid name, whatever the row held before.
        owner.setGridName(value);
    }
}
