package hms.results;

import hms.ErrorProcessor;
import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElementNameComparator;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinProxy;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetFile;
import hms.model.project.ElementType;
import hms.model.project.ModelPair;
import hms.util.TaskRunner;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * Task that updates the result status of the elements below each point of a depth-area analysis.
 */
class DepthAreaComputeTask implements Callable
{

	final DepthAreaManager manager;
	private DepthAreaAnalysis element;

	/**
	 * Creates an instance of the class.
	 * 
	 * @param owner Manager of the analysis results.
	 * @param element Analysis whose results are checked.
	 */
	public DepthAreaComputeTask(DepthAreaManager owner, DepthAreaAnalysis element)
	{
		this.manager = owner;
		this.element = element;
	}


	/**
	 * Performs the computation.
	 * 
	 * @return Completion code for the computation (0-completed OK, -1-error). For cases when an error
	 *         occurs, the error is properly logged before returning.
	 * @throws Exception if an error occurs.
	 */
	public Integer compute() throws Exception
	{
		try
		{
			// A disposed manager ends the task with 0 and does no work.
			if (manager.isDisposed())
			{
				return 0;
			}
			// A missing basin or met name is handled by a failure task and still counts as
			// completed (0).
			if(this.element.getBasinName().isEmpty() || this.element.getMetName().isEmpty()) {
				TaskRunner.submit(new DepthAreaFailureTask(this.manager, this.element));
				return 0;
			}
			BasinProxy bprx = DataStore.getRegistry().getBasinProxy(this.element.getBasinName());
			MetFile mprx = DataStore.getRegistry().getMetProxy(this.element.getMetName());

			if (bprx == null || mprx == null)
			{
				TaskRunner.submit(new DepthAreaFailureTask(manager, element));
				return 0;
			}
			// The acquired models are wrapped in new instances; their references are released in
			// the finally block.
			BasinModel model = new BasinModel(bprx.acquire());
			MeteorologicModel mModel;
			try
			{
				mModel = new MeteorologicModel(mprx.acquireModel());
			}
			catch (Throwable t)
			{
				model.releaseReferences();
				bprx.release();
				throw t;
			}
			ModelPair models = ModelPair.of(model, mModel);
			try
			{
				DssDataStore elementData = (DssDataStore)manager.getElementData(this.element.getName());
				for (AnalysisPoint analysisPoint : this.element.getPoints()) {
					String analysisPointName = analysisPoint.getName();
					BasinElement e = model.findBasinElement(analysisPointName);
					if (e == null)	
					{
						continue;
					}
		
					// The name comparator orders children by name and treats same-named elements
					// as one.
					TreeSet<BasinElement> children = new TreeSet(new BasinElementNameComparator());
					children.add(e);
					e.collectChildren(children, false, true);
		
					// A new reference map is created for each point and shared by that point's
					// children.
					Optional<Map<String, String>> reference = Optional.of(new TreeMap<>(DataPaths.getSortOrder()));
					for(BasinElement c: children) {
						e = model.findBasinElement(c.getName());
						if (e == null)
						{
							continue;
						}
						ZonedDateTime runTime = elementData.getCompletionTime(analysisPointName, c.getName());
						ZonedDateTime lastModified = e.adjustTime(runTime, true, reference);
		
						ElementType type = e.getElementType();
		
						if (type.equals(ElementType.SUBBASIN))
						{
							// Met model changes for the subbasin must also be older than the run
							ZonedDateTime metTime = mModel.getModifiedTimeOf(e.getName());
							if (metTime != null && metTime.isAfter(lastModified))
							{
								lastModified = metTime;
							}
						}
						// the encapsulating object's lastModified time must be equal to, or
						// greater than these
						if (this.element.getLastModified().isAfter(lastModified))
						{
							lastModified = this.element.getLastModified();
						}
						// Strictly later modification marks the result stale; equal times count as
						// current, matching DepthAreaManager.
						if (lastModified.isAfter(runTime))
						{
							manager.updateResultStatus(this.element, analysisPoint.getName(), c.getName(), false);
						}
						else
						{
							manager.updateResultStatus(this.element, analysisPoint.getName(), c.getName(), true);
						}
					}
				}
			}
			finally
			{
				// The pair is closed, then the wrapper references are released, then the proxies,
				// so the wrappers are done before their sources go.
				models.close();
				model.releaseReferences();
				mModel.releaseReferences();
				bprx.release();
				mprx.release();
			}
		}
		catch (Throwable t)
		{
			// Errors are reported only while the manager is alive; the task returns -1 either way.
			if (!manager.isDisposed())
				ErrorProcessor.notifyError(t);
			return -1;
		}
		return 0;
	}


	/**
	 * Performs the computation.
	 * 
	 * @return Completion code for the computation (0-completed OK, -1-error). For cases when an error
	 *         occurs, the error is properly logged before returning.
	 * @throws Exception if an error occurs.
	 */
	@Override
	public Object call() throws Exception
	{
		return compute();
	}
}
