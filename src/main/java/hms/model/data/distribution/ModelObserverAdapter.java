/*
 * Bridges analysis-variable change callbacks to a probability distribution: each onChange is
 * passed on as onRecordChanged with the changed parameter, and the option argument is dropped.
 */
package hms.model.data.distribution;

import hms.model.ModelOption;
import hms.model.Parameter;
import hms.model.sampling.AnalysisVariable;
import hms.model.sampling.AnalysisVariableObserver;

class ModelObserverAdapter extends AnalysisVariableObserver {

	final ProbabilityDistribution distribution;

	ModelObserverAdapter(ProbabilityDistribution distribution, AnalysisVariable record) {
		super(record);
		this.distribution = distribution;
	}

	@Override
	public void onChange(Parameter<?> record, ModelOption source) {
		distribution.onRecordChanged(record);
	}

}
