/*
 * Background task that marks every element an optimization trial covers as not current. It looks
 * up the trial's basin, acquires the model, expands and sorts the trial's elements, and reports
 * each to RunStatusManager.setItemStatus with current false, then releases the basin. Returns 0
 * when done or skipped and -1 after a reported failure.
 */
package hms.results;

import hms.ErrorProcessor;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElementComparator;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.optimization.OptimizationAnalysis;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Updates the state of run manager's known data file for elements
 * that have no results
 *
 */
class ClearStatusTask implements Callable {

    private final OptimizationAnalysis item;
    final RunStatusManager owner;

    public ClearStatusTask(RunStatusManager owner, OptimizationAnalysis item) {
        this.owner = owner;
        this.item = item;
    }

    public Integer execute() throws Exception {
        try {
            // Skips all work once the owner is disposed.
            if (owner.isDisposed()) {
                return 0;
            }
            BasinProxy original = DataStore.getInstance().getBasinProxy(item.getBasinProxyName());
            if (original == null) {
                return 0;
            }
            BasinModel basin = original.acquire();
            try {
                List<BasinElement> all = item.findBasinElements(basin);
                if (all.isEmpty()) {
                    return 0;
                }
                List<BasinElement> allEx = new ArrayList<>(item.expandElements(all, basin));
                BasinElementComparator comparator = new BasinElementComparator();
                // Sorting fixes the order in which the status notices go out.
                allEx.sort(comparator);
                for (BasinElement element : allEx) {
                    owner.setItemStatus(item, "", element.getName(), false);
                }
            } catch (NullPointerException ex) {
                // ignored; the remaining statuses are left unchanged
            } finally {
                // Runs on every path out of the try, including the early empty return, so each
                // acquire is matched by a release.
                original.release();
            }
            return 0;
        } catch (Throwable e) {
            // Errors raised after disposal are dropped without notice.
            if( !owner.isDisposed() ) {
                ErrorProcessor.notifyError(e);
            }
        }
        return -1;
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
