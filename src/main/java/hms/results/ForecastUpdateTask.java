/*
 * Rechecks, on a TaskRunner thread, whether each element's results for one compute of an
 * alternative are current, and reports every element through setResultsCurrent. It stops at once
 * when the manager is disposed. It hands the compute to ForecastFallbackTask when the alternative
 * has an empty run name or run description, or when either proxy is not found. Otherwise it works
 * on new BasinModel and MeteorologicModel objects built from the acquired ones and releases
 * everything in finally. Success returns 0, and any throwable returns -1.
 */
package hms.results;

import hms.ErrorProcessor;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.forecast.ForecastAlternative;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.ElementType;
import hms.model.project.ModelPair;
import hms.model.project.RunVariant;
import hms.util.TaskRunner;

import java.time.ZonedDateTime;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.Callable;

class ForecastUpdateTask implements Callable {

  private ForecastAlternative reach;
  private RunVariant link;
  final ForecastResultsManager manager;

  public ForecastUpdateTask(ForecastResultsManager manager, ForecastAlternative reach, RunVariant link) {
    this.manager = manager;
    this.reach = reach;
    this.link = link;
  }

  public Integer call2() throws Exception {
    try {
      // A task queued before the project closed ends here without touching any model.
      if (this.manager.isDisposed()) {
        return 0;
      } else if (this.reach.getRunName().isEmpty() || this.reach.getRunDescription().isEmpty()) {
        TaskRunner.submit(new ForecastFallbackTask(this.manager, this.reach, this.link));
        return 0;
      } else {
        BasinProxy basinProxy = DataStore.getActiveProject().getBasinProxy(this.reach.getRunName());
        MetFile metProxy = DataStore.getActiveProject().getMetProxy(this.reach.getRunDescription());
        if (basinProxy != null && metProxy != null) {
          BasinModel basinModel = new BasinModel(basinProxy.acquire());
          MeteorologicModel metModel;
          try {
            metModel = new MeteorologicModel(metProxy.acquireModel());
          } catch (RuntimeException e) {
            basinModel.releaseReferences();
            basinProxy.release();
            throw e;
          }
          ModelPair modelPair = ModelPair.create(basinModel, metModel);

          try {
            // The model directory is passed as the alternative name; getResults does not read the
            // variant name.
            ElementStore results = this.manager.getResults(this.reach.getModelDirectory(), this.link.getDataVariantName());
            List elements = basinModel.getElementsOfType(ElementType.UNSPECIFIED);
            Optional modifiedTimes = Optional.of(new TreeMap(DataPaths.getNameComparator()));
            // startTimes is shared by every computeStartTime call in this loop, apart from the
            // modifiedTimes map.
            Optional startTimes = Optional.of(new TreeMap(DataPaths.getNameComparator()));
            Iterator iterator = elements.iterator();

            while (true) {
              if (!iterator.hasNext()) {
                break;
              }

              BasinElement element = (BasinElement) iterator.next();
              ZonedDateTime computeTime = results.getElementTime(element.getName());
              ZonedDateTime modifiedTime = element.getModifiedTime(computeTime, true, modifiedTimes);
              if (element.getElementType().equals(ElementType.SUBBASIN)) {
                ZonedDateTime metModifiedTime = metModel.getModifiedTimeOf(element.getName());
                if (metModifiedTime != null && metModifiedTime.isAfter(modifiedTime)) {
                  modifiedTime = metModifiedTime;
                }
              }

              ZonedDateTime startTime = this.manager.computeStartTime(computeTime, this.reach, element, startTimes);
              if (startTime != null && startTime.isAfter(modifiedTime)) {
                modifiedTime = startTime;
              }

              if (this.reach.getLastModified().isAfter(modifiedTime)) {
                modifiedTime = this.reach.getLastModified();
              }

              // Stale only when the latest change is strictly after the compute time. Example:
              // compute at 08:00 and latest change at 08:00 gives current; a change at 08:01 gives
              // stale.
              if (modifiedTime.isAfter(computeTime)) {
                this.manager.setResultsCurrent(this.reach, this.link.getSimulationVariant(), element.getName(), false);
              } else {
                this.manager.setResultsCurrent(this.reach, this.link.getSimulationVariant(), element.getName(), true);
              }
            }
          } finally {
            // The pair is disposed first, then both models' references, then both proxies.
            modelPair.dispose();
            basinModel.releaseReferences();
            metModel.releaseReferences();
            basinProxy.release();
            metProxy.release();
          }

          return 0;
        } else {
          TaskRunner.submit(new ForecastFallbackTask(this.manager, this.reach, this.link));
          return 0;
        }
      }
    } catch (Throwable e) {
      // Errors are reported only while the manager is live; after disposal they are dropped and
      // the task still returns -1.
      if (!this.manager.isDisposed()) {
        ErrorProcessor.notifyError(e);
      }

      return -1;
    }
  }

  @Override
  public Object call() throws Exception {
    // TaskRunner sees call; the Integer result from call2 is returned as an Object.
    return call2();
  }
}
