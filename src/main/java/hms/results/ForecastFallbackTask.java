package hms.results;

import hms.ErrorProcessor;
import hms.model.forecast.ForecastAlternative;
import hms.model.project.RunVariant;

import java.util.concurrent.Callable;

/**
 * Marks the results of every element of one compute of an alternative as not current, on
 * TaskRunner, when the compute cannot be checked against its models.
 */
class ForecastFallbackTask implements Callable<Object>
{
	private final ForecastResultsManager manager;
	private final ForecastAlternative alternative;
	private final RunVariant variant;

	/**
	 * @param manager manager of the forecast results
	 * @param alternative the alternative
	 * @param variant the compute whose results are cleared
	 */
	ForecastFallbackTask(ForecastResultsManager manager, ForecastAlternative alternative, RunVariant variant)
	{
		this.manager = manager;
		this.alternative = alternative;
		this.variant = variant;
	}

	/**
	 * The elements are those the compute's store holds, since the models may be the cause of the
	 * failure.
	 *
	 * @return 0 when done, -1 on an error, which is reported while the manager lives
	 */
	@Override
	public Object call()
	{
		try
		{
			if (manager.isDisposed() || variant == null)
			{
				return 0;
			}
			ElementStore results = manager.getResults(alternative.getModelDirectory(), variant.getDataVariantName());
			for (ResultData record : results.getElementsCopy())
			{
				manager.setResultsCurrent(alternative, variant.getSimulationVariant(), record.getName(), false);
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
