/*
 * Holds the basin-parameter entries and the on or off flag for zonal optimization, and reports
 * removals and updates to a ZonalEntryListener. subscribe attaches a ZonalGateListener to the
 * current project's optimization manager, so analysis removals and renames edit the entries;
 * unsubscribe detaches it. The list is copy-on-write, and loops that change it run over copies.
 */
package hms.model.forecast;

import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.optimization.OptimizationManagerListener;
import hms.model.optimization.OptimizationManager;

import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ZonalOptimization {
    /**
     * Package-visible so the gate listener can edit the entries directly.
     */
    final List<BasinParameterEntry> items;
    private boolean zonalOptimization;
    private OptimizationManagerListener optimizationListener;
    final ZonalEntryListener listener;

    ZonalOptimization(ZonalEntryListener l) {
        listener = l;
        items = new CopyOnWriteArrayList<>();
        zonalOptimization = false;
    }

    /**
     * Copies the entries and the flag but not the subscription, so a copy must call subscribe
     * itself.
     */
    ZonalOptimization(ZonalOptimization other, ZonalEntryListener l) {
        listener = l;
        items = new CopyOnWriteArrayList<>(other.getItems());
        zonalOptimization = other.isZonalOptimization();
    }

    /**
     * Needs a current project in the data store.
     */
    void subscribe() {
        OptimizationManager manager = DataStore.getCurrentProject().getOptimizationManager();
        optimizationListener = new ZonalGateListener(this, manager);
    }

    List<BasinParameterEntry> getItems() {
        return List.copyOf(items);
    }

    /**
     * Raises only onUpdated; addNewItem and replaceItems raise nothing.
     */
    void addItem(BasinParameterEntry item) {
        items.add(item);
        listener.onUpdated();
    }

    /**
     * Removed then updated are raised only when the entry was present.
     */
    void removeItem(BasinParameterEntry item) {
        if (items.remove(item)) {
            listener.onRemoved();
            listener.onUpdated();
        }
    }

    void replaceItems(List<BasinParameterEntry> list) {
        synchronized (items) {
            items.clear();
            items.addAll(list);
        }
    }

    boolean isZonalOptimization() {
        return zonalOptimization;
    }

    /**
     * Returns whether the flag actually changed.
     */
    boolean setZonalOptimization(boolean value) {
        if (zonalOptimization == value) return false;
        zonalOptimization = value;
        return true;
    }

    /**
     * Every entry whose basin name matches gets the new name, and onRemoved fires once if any
     * entry changed.
     */
    void replaceItemValue(String basinName, String newLabel) {
        boolean updated = false;
        for (BasinParameterEntry item : List.copyOf(items)) {
            if (DataPaths.getNameComparator().equals(basinName, item.getBasinName())) {
                int idx = items.indexOf(item);
                if (idx >= 0) {
                    items.set(idx, item.withBasinName(newLabel));
                    updated = true;
                }
            }
        }
        if (updated) {
            listener.onRemoved();
        }
    }

    /**
     * Removes every entry for the basin by name, and onRemoved fires once only if something was
     * removed.
     */
    void removeItemsById(String basinName) {
        if (items.removeIf(item -> DataPaths.getNameComparator().equals(basinName, item.getBasinName()))) {
            listener.onRemoved();
        }
    }

    void printZonalOptimization(PrintWriter out) {
        if (zonalOptimization) {
            out.println("     Is Zonal Optimization: Yes");
        } else {
            out.println("     Is Zonal Optimization: No");
        }
    }

    void printItems(PrintWriter out) {
        for (BasinParameterEntry item : items) {
            item.print(out);
        }
    }

    void addNewItem(String basinName, String analysisName, String parameterName, boolean enabled) {
        items.add(new BasinParameterEntry(basinName, analysisName, parameterName, enabled));
    }

    /**
     * A second call does nothing because the field is cleared.
     */
    void unsubscribe() {
        if (optimizationListener != null) {
            optimizationListener.unregister();
            optimizationListener = null;
        }
    }
}
