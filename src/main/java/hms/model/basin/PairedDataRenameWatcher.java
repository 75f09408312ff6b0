package hms.model.basin;

import hms.model.basin.reservoir.BaseRoute;
import hms.model.basin.reservoir.HydraulicElement;
import hms.model.data.DataAdapter;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataStore;
import hms.util.TaskRunner;

import java.util.function.ToIntFunction;

/**
 * The tie of a basin holder to the paired data its model reads: when a table is renamed, the
 * model's elements that read it take the new name, on the engine thread after the rename, as a
 * meteorologic model's methods do through their file's listener.
 */
public class PairedDataRenameWatcher extends DataAdapter {

    /** The holder, or null once disposed. */
    private BasinProxy basin;

    /**
     * @param basin the holder
     * @param manager the paired data manager
     */
    public PairedDataRenameWatcher(BasinProxy basin, Object manager) {
        super((PairedDataStore) manager);
        this.basin = basin;
    }

    @Override
    public void recordRenamed(String oldName, DataRecord record) {
        BasinProxy holder = basin;
        if (holder != null) {
            TaskRunner.submit(() -> rename(holder, oldName, record));
        }
    }

    /**
     * Gives the new name of a table to the elements of a basin model that read it.
     *
     * @param holder the basin model's holder
     * @param oldName the table's name before
     * @param record the renamed table
     * @return the number of references renamed
     */
    static int rename(BasinProxy holder, String oldName, DataRecord record) {
        return apply(holder, element -> {
            int count = element.updateTableReferences(oldName, record.getName(), record.getType());
            // A reservoir's tables are its route's, and its outflow structures' patterns.
            BaseRoute route = element instanceof ReservoirElement reservoir ? reservoir.getRoute() : null;
            if (route != null) {
                count += route.renameDataReference(oldName, record.getName(), record);
            }
            if (route instanceof HydraulicElement structures) {
                count += structures.renameRecordReference(oldName, record.getName(), record.getType());
            }
            return count;
        });
    }

    /**
     * Changes each element of a basin model. The model is held for the while, so that one not
     * loaded is saved with the changes as it is let go.
     *
     * @param holder the basin model's holder
     * @param change the change of an element, which gives the number of references it changed
     * @return the number of references changed
     */
    static int apply(BasinProxy holder, ToIntFunction<BasinElement> change) {
        BasinModel model = holder.acquire();
        try {
            return model.getElementList().stream().mapToInt(change).sum();
        } finally {
            holder.release();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        basin = null;
    }
}
