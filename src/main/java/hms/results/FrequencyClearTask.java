/*
 * Marks every element of each basin model used by an analysis's points as not current; it runs as
 * a background task queued by the status manager and by the update task. It returns 0 early when
 * the manager is disposed or when a point lacks a basin model name or proxy. Any throwable is
 * reported unless the manager is disposed, and the result is then -1.
 */
package hms.results;

import hms.ErrorProcessor;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.project.ElementType;

import java.util.List;
import java.util.concurrent.Callable;

class FrequencyClearTask
  implements Callable
{
  private final FrequencyAnalysis analysis;
  final DataStatusManager manager;
  
  public FrequencyClearTask(DataStatusManager aManager, FrequencyAnalysis aParent)
  {
    this.manager = aManager;
    this.analysis = aParent;
  }
  

  public Integer clearStatus()
    throws Exception
  {
    try
    {
      if (this.manager.isDisposed())
      {
        return Integer.valueOf(0);
      }
      
      // Elements are marked once per analysis point, so a basin model shared by several points is
      // walked once for each of them.
      for (AnalysisPoint analysisPoint : this.analysis.getElements()) {
        if (analysisPoint.getBasinModelName() == null) {
          return Integer.valueOf(0);
        }
        BasinProxy basinProxy = DataStore.getProject().getBasinProxy(analysisPoint.getBasinModelName());
        if (basinProxy == null) {
          return Integer.valueOf(0);
        }
        
        // The proxy is released in finally even if a notification throws.
        BasinModel basinModel = basinProxy.acquire();
        try {
          List<BasinElement> elements = basinModel.getElements(ElementType.UNSPECIFIED);
          for (int j = 0; j < elements.size(); j++) {
            this.manager.setDataCurrent(this.analysis, "", ((BasinElement)elements.get(j)).getName(), false);
          }
        }
        finally {
          basinProxy.release();
        }
      }
      
      return Integer.valueOf(0);
    } catch (Throwable e) {
      if (!this.manager.isDisposed())
        ErrorProcessor.notifyError(e);
    }
    return Integer.valueOf(-1);
  }
  

  @Override
  public Object call()
    throws Exception
  {
    return clearStatus();
  }
}
