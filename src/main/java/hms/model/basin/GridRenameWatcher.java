package hms.model.basin;

import hms.model.data.grid.DataReference;
import hms.model.data.grid.GridModelObserver;
import hms.model.data.grid.GridModelStore;
import hms.util.TaskRunner;

/**
 * The tie of a basin holder to the grids its model reads: when a grid is renamed, the gridded
 * parameters of its subbasins' loss methods that read it take the new name, on the engine thread
 * after the rename, as the paired data do through {@link PairedDataRenameWatcher}.
 */
public class GridRenameWatcher extends GridModelObserver {

    /** The holder, or null once disposed. */
    private BasinProxy basin;

    /**
     * @param basin the holder
     * @param manager the grid store
     */
    public GridRenameWatcher(BasinProxy basin, Object manager) {
        super((GridModelStore) manager);
        this.basin = basin;
    }

    @Override
    public void onGridRenamed(String oldName, DataReference grid) {
        BasinProxy holder = basin;
        if (holder != null) {
            TaskRunner.submit(() -> PairedDataRenameWatcher.apply(holder, element ->
                    element instanceof Subbasin subbasin && subbasin.getLoss() != null
                            ? subbasin.getLoss().renameGridReference(oldName, grid.getName(), grid.getDataType()) : 0));
        }
    }

    /**
     * Unties the holder from the grids.
     */
    public void dispose() {
        detach();
        basin = null;
    }
}
