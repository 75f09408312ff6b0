/*
 * Works out, for each analysis point, whether every element of the point's basin model has current
 * results, and reports each element to the status manager. The reference time is the latest of the
 * element's modified time, the met model's time for subbasins and the analysis's last-modified
 * time. An element is current unless that reference time is after its computation time. A missing
 * basin or met proxy queues a clear task and ends the run with 0, as does a disposed manager; a
 * throwable is reported and gives -1.
 */
package hms.results;

import hms.ErrorProcessor;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.project.ElementType;
import hms.model.project.ModelPair;
import hms.util.TaskRunner;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.Callable;

class FrequencyUpdateTask
  implements Callable
{
  private final FrequencyAnalysis analysis;
  final DataStatusManager manager;
  
  public FrequencyUpdateTask(DataStatusManager aManager, FrequencyAnalysis aParent)
  {
    this.manager = aManager;
    this.analysis = aParent;
  }
  

  public Integer update()
    throws Exception
  {
    try
    {
      if (this.manager.isDisposed())
      {
        return Integer.valueOf(0);
      }
      
      for (AnalysisPoint analysisPoint : this.analysis.getElements()) {
        BasinProxy basinProxy = DataStore.getProject().getBasinProxy(analysisPoint.getBasinModelName());
        MetFile metProxy = DataStore.getProject().getMetProxy(analysisPoint.getMetModelName());
        if ((basinProxy == null) || (metProxy == null)) {
          TaskRunner.submit(new FrequencyClearTask(this.manager, this.analysis));
          return Integer.valueOf(0);
        }
        
        // The acquired models are wrapped in new instances. If wrapping the met model fails, the
        // basin references and proxy are released before the exception is rethrown, because the
        // finally block below does not yet cover this step.
        BasinModel basinModel = new BasinModel(basinProxy.acquire());
        MeteorologicModel metModel;
        try {
          metModel = new MeteorologicModel(metProxy.acquireModel());
        } catch (RuntimeException e) {
          basinModel.releaseReferences();
          basinProxy.release();
          throw e;
        }
        ModelPair pair = ModelPair.create(basinModel, metModel);
        try {
          FrequencyDataSet dataSet = (FrequencyDataSet)this.manager.getDataSet(this.analysis.getName());
          
          List<BasinElement> elements = basinModel.getElements(ElementType.UNSPECIFIED);
          // One path map is shared by every element of this point's basin model.
          Optional dssPathNameMap = Optional.of(new TreeMap(
            DataPaths.getPathComparator()));
          for (int j = 0; j < elements.size(); j++) {
            BasinElement element = (BasinElement)elements.get(j);
            ZonedDateTime computationTime = dataSet.getComputationTime(analysisPoint.getElementName(), element.getName(), analysisPoint.getAep());
            
            ZonedDateTime modifiedTime = element.getModifiedTime(computationTime, true, dssPathNameMap);
            if (element.getElementType().equals(ElementType.SUBBASIN)) {
              ZonedDateTime metTime = metModel.getModifiedTimeOf(element.getName());
              if ((metTime != null) && 
                (metTime.isAfter(modifiedTime)))
              {
                modifiedTime = metTime;
              }
            }
            
            if (this.analysis.getLastModified().isAfter(modifiedTime)) {
              modifiedTime = this.analysis.getLastModified();
            }
            
            // Equal times count as current, as in the status checks of DataStatusManager.
            if (modifiedTime.isAfter(computationTime)) {
              this.manager.setDataCurrent(this.analysis, "", element.getName(), false);
            }
            else {
              this.manager.setDataCurrent(this.analysis, "", element.getName(), true);
            }
          }
        } finally {
          // Releases the pair, both model wrappers and both proxies, even when a notification
          // throws.
          pair.release();
          basinModel.releaseReferences();
          metModel.releaseReferences();
          basinProxy.release();
          metProxy.release();
        }
      }
      
      return Integer.valueOf(0);
    }
    catch (Throwable e)
    {
      if (!this.manager.isDisposed())
        ErrorProcessor.notifyError(e);
    }
    return Integer.valueOf(-1);
  }
  

  @Override
  public Object call()
    throws Exception
  {
    return update();
  }
}
