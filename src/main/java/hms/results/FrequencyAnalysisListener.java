/*
 * Forwards frequency-manager events to a DataStatusManager. Each added analysis is registered with
 * it, and each updated analysis is refreshed and then reported through notifyComputed with the
 * FREQUENCY_ANALYSIS type. After dispose the manager reference is null, so a later event fails
 * with a NullPointerException that is caught and logged as severe rather than passed on.
 */
package hms.results;

import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.frequency.FrequencyManagerListener;
import hms.model.project.ComputeType;

import java.util.logging.Level;
import java.util.logging.Logger;

class FrequencyAnalysisListener extends FrequencyManagerListener {

	private final Logger logger = Logger.getLogger(FrequencyAnalysisListener.class.getName());
	private DataStatusManager manager;

	public FrequencyAnalysisListener(
			FrequencyAnalysisManager frequencyManager, DataStatusManager manager) {
		super(frequencyManager);

		this.manager = manager;
	}

	@Override
	public void dispose() {
		super.dispose();

		this.manager = null;
	}

	@Override
	public void onEntryAdded(FrequencyAnalysis frequencyAnalysis) {
		try {
			this.manager.addProjectListener(frequencyAnalysis);
		} catch (NullPointerException e) {
			logger.log(Level.SEVERE, e, e::getMessage);
		}
	}

	@Override
	public void onEntryUpdated(FrequencyAnalysis frequencyAnalysis) {
		try {
			this.manager.refreshProject(frequencyAnalysis);

			this.manager.notifyComputed(ComputeType.FREQUENCY_ANALYSIS,
					frequencyAnalysis.getName());
		} catch (NullPointerException e) {
			logger.log(Level.SEVERE, e, e::getMessage);
		}

	}
}
