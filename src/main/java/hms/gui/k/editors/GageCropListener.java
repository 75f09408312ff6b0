package hms.gui.k.editors;

import hms.model.data.gage.GageManager;
import hms.model.data.gage.GageObserver;
import hms.model.data.gage.SeriesRecord;

/**
 * Updates the gage combo box of a {@link CanopyTable} when the gages change
 */
class GageCropListener extends GageObserver {

    final CanopyTable owner;
    GageCropListener(CanopyTable view, GageManager manager) {
        super(manager);
        this.owner = view;
    }

    /**
     * Updates the combo box editor with the new gage name
     *
     * @param addedGageCrop Gage that was added to the manager
     */
    @Override
    public void onGageAdded(SeriesRecord addedGageCrop) {
        // Rebuilds the gage list for column 4 from the gage manager.
        owner.refreshCombo(owner.gageMethodEditor, owner::getGageNames, 4, null, null);
    }

    /**
     * Updates the combo box and all existing subbasins that use the old name
     *
     * @param oldName Old gage name
     * @param updated Gage that was renamed
     */
    @Override
    public void onGageRenamed(String oldName, SeriesRecord updated) {
        // Passing both names lets cells that used the old gage follow the rename.
        owner.refreshCombo(owner.gageMethodEditor, owner::getGageNames, 4, oldName, updated.getName());
    }

    /**
     * Updates the combo box editor by removing the old entry
     *
     * @param removedGageCrop Gage that was removed from the manager
     */
    @Override
    public void onGageRemoved(SeriesRecord removedGageCrop) {
        // Cells that named the removed gage are reset to the first entry, the no-gage placeholder.
        owner.refreshCombo(owner.gageMethodEditor, owner::getGageNames, 4, null, null);
    }

}
