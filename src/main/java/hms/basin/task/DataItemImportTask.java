/*
 * Imports each entry of a change set into one of three stores and returns how many entries were
 * newly added. The store is chosen by the metadata's data kind: kind 0 goes to the gage manager,
 * kind 1 to the paired data sources and kind 2 to the grid manager. An entry whose name and type
 * are already found in its store is skipped and not counted. Any throwable is passed to the error
 * processor, and the result is then null instead of a count.
 */
package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.PairedDataStore;
import hms.model.data.DataStore;
import hms.model.data.GageMetadata;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;

import java.util.Iterator;
import java.util.concurrent.Callable;

public class DataItemImportTask implements Callable {
    private DataChangeSet dataItems;

    public DataItemImportTask(DataChangeSet dataItems) {
        this.dataItems = dataItems;
    }

    public Integer importItems() throws Exception {
        try {
            // An empty set returns 0 before the data source is fetched.
            if (dataItems.isEmpty()) {
                return 0;
            }

            int count = 0;
            PairedDataStore dataSource = DataStore.getDataSources();

            for (Iterator iterator = dataItems.iterator(); iterator.hasNext();) {
                DataChange change = (DataChange) iterator.next();
                String name = change.getName();
                GageMetadata md = change.getMetadata();

                // For kinds 0 and 1 the metadata is cast to the type each store expects; metadata
                // of another type throws ClassCastException, which the catch below turns into a
                // null result.
                if (md.getDataKind() == 0) {
                    if (DataStore.getGageManager().findGage(name, (GageType) md) == null) {
                        DataStore.getGageManager().createGage(name, "", (GageType) md);
                        count++;
                    }
                } else if (md.getDataKind() == 1) {
                    if (dataSource.find(name, (DataType) md) == null) {
                        dataSource.add(name, "", (DataType) md);
                        count++;
                    }
                } else if (md.getDataKind() == 2 && md instanceof DataType dt) {
                    if (DataStore.getGridManager().find(name, dt) == null) {
                        DataReference dref = DataReference.create(name, dt);
                        DataStore.getGridManager().add(dref);
                        count++;
                    }
                }
            }

            return count;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return null;
        }
    }

    @Override
    public Object call() throws Exception {
        return importItems();
    }
}
