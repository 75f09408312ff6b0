package hms.gui.k.editors;

import hms.model.ModelBase;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.GridModelObserver;

/**
 * Updates the grid combo box of a {@link CanopyTable} when the grids change
 */
class GridCropListener extends GridModelObserver {

    final CanopyTable owner;
    GridCropListener(CanopyTable view, ModelBase archive) {
        super(archive);
        this.owner = view;
    }

    /**
     * Updates the combo box editor with the new grid name
     *
     * @param addedGridCrop Reference that was added to the manager
     */
    @Override
    public void onGridAdded(DataReference addedGridCrop) {
        // Rebuilds the grid list for column 5. Cells whose name is no longer listed fall back to
        // the placeholder.
        owner.refreshCombo(owner.gridMethodEditor, owner::getGridNames, 5, null, null);
    }

    /**
     * Updates the combo box editor by removing the old entry
     *
     * @param removedGridCrop Reference that was removed from the manager
     */
    @Override
    public void onGridRemoved(DataReference removedGridCrop) {
        owner.refreshCombo(owner.gridMethodEditor, owner::getGridNames, 5, null, null);
    }

    /**
     * Updates the combo box and all existing subbasins that use the old name
     *
     * @param oldName Old grid name
     * @param updated Reference that was renamed
     */
    @Override
    public void onGridRenamed(String oldName, DataReference updated) {
        // Passing both names lets cells holding oldName take the new name instead of being reset.
        owner.refreshCombo(owner.gridMethodEditor, owner::getGridNames, 5, oldName, updated.getName());
    }

    /**
     * Updates the combo box and all existing subbasins
     *
     * @param oldCropGrid Reference that was replaced
     * @param newCropGrid Reference that replaces it
     */
    @Override
    public void onGridReplaced(final DataReference oldCropGrid, final DataReference newCropGrid) {
        // No names are passed, so cells naming a grid that is no longer listed fall back to the
        // placeholder.
        owner.refreshCombo(owner.gridMethodEditor, owner::getGridNames, 5, null, null);
    }
}
