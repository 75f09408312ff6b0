package hms.model.basin;

import hms.model.basin.reservoir.BaseRoute;
import hms.model.data.gage.GageManager;
import hms.model.data.gage.GageObserver;
import hms.model.data.gage.SeriesRecord;
import hms.util.TaskRunner;

/**
 * The tie of a basin holder to the gages its model reads: when a gage is renamed, the model's
 * elements that read it take the new name, on the engine thread after the rename, as the paired
 * data do through {@link PairedDataRenameWatcher}.
 */
public class GageRenameWatcher extends GageObserver {

    /** The holder, or null once disposed. */
    private BasinProxy basin;

    /**
     * @param basin the holder
     * @param manager the gage manager
     */
    public GageRenameWatcher(BasinProxy basin, Object manager) {
        super((GageManager) manager);
        this.basin = basin;
    }

    @Override
    public void onGageRenamed(String oldName, SeriesRecord gage) {
        BasinProxy holder = basin;
        if (holder != null) {
            TaskRunner.submit(() -> PairedDataRenameWatcher.apply(holder, element -> {
                int count = element.updateGageReferences(oldName, gage.getName(), gage.getVariableType());
                // A reservoir's observed inflow, storage and pool gages are its route's.
                BaseRoute route = element instanceof ReservoirElement reservoir ? reservoir.getRoute() : null;
                return route == null ? count : count + route.renameGageReference(oldName, gage.getName(), gage.getVariableType());
            }));
        }
    }

    /**
     * Unties the holder from the gages.
     */
    public void dispose() {
        detach();
        basin = null;
    }
}
