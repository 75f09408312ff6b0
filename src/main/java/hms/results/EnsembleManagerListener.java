package hms.results;

import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleAnalysisListener;
import hms.model.ensemble.EnsembleAnalysisStore;
import hms.model.project.ComputeType;

import java.util.logging.Level;

/**
 * Forwards the addition and removal of {@link EnsembleAnalysis} objects in an {@link EnsembleAnalysisStore} to an {@link EnsembleAnalysisManager}.
 */
class EnsembleManagerListener extends EnsembleAnalysisListener {

	final EnsembleAnalysisManager manager;

	/**
	 * Create a new instance of a listener that associates the specified <code>EnsembleAnalysisManager</code> with the <code>EnsembleAnalysisStore</code>.
	 * 
	 * @param manager the manager to notify
	 * @param store the store to listen to
	 */
	EnsembleManagerListener(EnsembleAnalysisManager manager, EnsembleAnalysisStore store) {
		super(store);
		this.manager = manager;
	}

	@Override
	public void analysisAdded(EnsembleAnalysis analysis) {
		// A NullPointerException from the manager is logged at SEVERE and not rethrown to the
		// store.
		try {
			manager.addAnalysis(analysis);

		} catch (NullPointerException ex) {
			EnsembleAnalysisManager.LOGGER.log(Level.SEVERE, ex, ex::getMessage);
		}
	}

	@Override
	public void analysisRemoved(EnsembleAnalysis analysis) {
		try {
			manager.removeAnalysis(analysis);
			// Removes both the analysis and the project listener registered under its name. An
			// exception in the first call skips the second.
			manager.removeProjectListener(ComputeType.ENSEMBLE_ANALYSIS, analysis.getName());

		} catch (NullPointerException ex) {
			EnsembleAnalysisManager.LOGGER.log(Level.SEVERE, ex, ex::getMessage);
		}
	}
}
