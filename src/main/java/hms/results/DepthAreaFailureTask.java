package hms.results;

import hms.ErrorProcessor;
import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;

import java.util.concurrent.Callable;

/**
 * Task that marks the results of every element at every point of a depth-area analysis as not
 * current, when the analysis cannot be checked or was not executed.
 */
class DepthAreaFailureTask implements Callable<Object>
{
	private final DepthAreaManager manager;
	private final DepthAreaAnalysis analysis;

	/**
	 * @param manager manager of the analysis results
	 * @param analysis the analysis whose results are cleared
	 */
	DepthAreaFailureTask(DepthAreaManager manager, DepthAreaAnalysis analysis)
	{
		this.manager = manager;
		this.analysis = analysis;
	}

	/**
	 * The elements are those the store holds for each point, since the basin model may be the
	 * cause of the failure.
	 *
	 * @return 0 when done, -1 on an error, which is reported while the manager lives
	 */
	@Override
	public Object call()
	{
		try
		{
			if (manager.isDisposed())
			{
				return 0;
			}
			DssDataStore store = analysis.getDssStore();
			for (AnalysisPoint point : analysis.getPoints())
			{
				for (ResultData record : store.getElementsOf(point.getName()))
				{
					manager.updateResultStatus(analysis, point.getName(), record.getName(), false);
				}
			}
		}
		catch (Throwable t)
		{
			if (!manager.isDisposed())
			{
				ErrorProcessor.notifyError(t);
			}
			return -1;
		}
		return 0;
	}
}
