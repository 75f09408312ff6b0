package hms.results;

import hms.model.analysis.AnalysisListener;
import hms.model.analysis.DepthAreaAnalysisManager;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.project.ComputeType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens to changes in the Depth Area Analysis Manager.
 */
class DepthAreaListener extends AnalysisListener
{
	// Private Data
	private DepthAreaManager manager;


	/**
	 * Creates a new event listener.
	 * 
	 * @param analysisManager Manager of the analyses.
	 * @param depthAreaMan    Results manager notified of analysis changes.
	 */
	public DepthAreaListener(DepthAreaManager owner, DepthAreaAnalysisManager analysisManager,
		DepthAreaManager depthAreaMan)
	{
		super(analysisManager);
		
		// This manager receives addProjectListener, notifyResultsChanged and removeProjectListener
		// calls.
		this.manager = depthAreaMan;
	}

	
	/**
	 * Cleans up event listener.
	 */
	@Override
	public void dispose()
	{
		super.dispose();
		
		// After dispose, handler calls hit a null manager; the handlers catch the resulting
		// NullPointerException.
		this.manager = null;
	}


	/**
	 * Responds to addition of a new element.
	 * 
	 * @param element Added element.
	 */
	@Override
	public void onElementAdded(DepthAreaAnalysis element)
	{
		try
		{
			this.manager.addProjectListener(element);
		}
		catch (NullPointerException e)
		{
			// The exception is logged as a warning and not rethrown to the event source.
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}

	
	/**
	 * Responds to a change in the status of the analysis.
	 * 
	 * @param analysis   Summary element whose status has changed.
	 */
	@Override
	public void onStatusChanged(DepthAreaAnalysis analysis)
	{
		try
		{
			// Results listeners are notified before the analysis's project listener is removed.
			this.manager.notifyResultsChanged(analysis);
			this.manager.removeProjectListener(ComputeType.DEPTH_AREA, analysis.getName());
		}
		catch (NullPointerException e)
		{
			// don't allow this to get bubbled up from a fired event. It's really annoying if it
			// really cares, and something furtherup the stack can determine if it's an error.
		}
	}
}
