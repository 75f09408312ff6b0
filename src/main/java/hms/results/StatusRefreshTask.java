/*
 * Background task that works out, for every element a trial covers, whether its stored results are
 * current, and reports each answer through RunStatusManager.setItemStatus. It hands off to a
 * ClearStatusTask when the trial lacks a basin or meteorologic proxy. Models built from the
 * acquired basin and meteorologic models are checked against the result times: an element is
 * current unless the latest of its adjusted time, its meteorologic modification time (subbasins
 * only) and the trial's last modification is after its compute time. Returns 0 on success or
 * handoff, -1 after an error.
 */
package hms.results;

import hms.ErrorProcessor;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElementComparator;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.project.ElementType;
import hms.model.project.ModelPair;
import hms.util.TaskRunner;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * Updates the state of run manager's known data file
 * for an Analysis instance, including all basin elements and met models
 *
 */
class StatusRefreshTask implements Callable {

    private final OptimizationAnalysis item;
    final RunStatusManager owner;

    public StatusRefreshTask(RunStatusManager owner, OptimizationAnalysis item) {
        this.owner = owner;
        this.item = item;
    }

    public Integer execute() throws Exception {
        try {
            if (owner.isDisposed()) {
                return 0;
            }
            // An empty proxy name leaves nothing to compare against, so all statuses are cleared
            // instead.
            if (item.getBasinProxyName().isEmpty() || item.getMetProxyName().isEmpty()) {
                TaskRunner.submit(new ClearStatusTask(owner, item));
                return 0;
            }
            BasinProxy original = DataStore.getInstance().getBasinProxy(item.getBasinProxyName());
            MetFile met = DataStore.getInstance().getMetProxy(item.getMetProxyName());
            // Same handoff when a named proxy is not found in the data store.
            if (original == null || met == null) {
                TaskRunner.submit(new ClearStatusTask(owner, item));
                return 0;
            }
            BasinModel basin = new BasinModel(original.acquire());
            MeteorologicModel metModel;
            // If building the meteorologic model fails, the basin side is released here before
            // rethrowing, since the finally below is not yet entered.
            try {
                metModel = new MeteorologicModel(met.acquireModel());
            } catch (RuntimeException e) {
                basin.releaseReferences();
                original.release();
                throw e;
            }
            ModelPair models = ModelPair.of(basin, metModel);
            try {
                ElementStore results = owner.openStore(item.getRunName());
                List<BasinElement> all = item.findBasinElements(basin);
                List<BasinElement> allEx = new ArrayList<>(item.expandElements(all, basin));
                BasinElementComparator comparator = new BasinElementComparator();
                allEx.sort(comparator);
                // Sorted copy of the data path map, passed to adjustTime for each element.
                Optional<Map<String, String>> pathMap = Optional.of(new TreeMap<>(DataPaths.getPathMap()));
                for (BasinElement element : allEx) {
                    ZonedDateTime dataTime = results.getElementTime(element.getName());
                    // Example: compute time 10:00, adjusted time 09:00, no later meteorologic
                    // change and trial modified at 09:30 give current; a trial modified at 10:15
                    // gives out of date.
                    ZonedDateTime elementTime = element.adjustTime(dataTime, true, pathMap);
                    if (element.getElementType().equals(ElementType.SUBBASIN)) {
                        ZonedDateTime modifiedTime = metModel.getModifiedTimeOf(element.getName());
                        if (modifiedTime != null && modifiedTime.isAfter(elementTime)) {
                            elementTime = modifiedTime;
                        }
                    }
                    if (item.getLastModified().isAfter(elementTime)) {
                        elementTime = item.getLastModified();
                    }
                    boolean outOfDate = elementTime.isAfter(dataTime);
                    if (outOfDate) {
                        owner.setItemStatus(item, "", element.getName(), false);
                    } else {
                        owner.setItemStatus(item, "", element.getName(), true);
                    }
                }
                return 0;
            } finally {
                // The pair is released first, then each built model's references, then both
                // proxies.
                models.release();
                basin.releaseReferences();
                metModel.releaseReferences();
                original.release();
                met.release();
            }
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
