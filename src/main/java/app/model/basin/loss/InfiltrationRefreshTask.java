package app.model.basin.loss;

import hms.model.basin.source.RegistryListener;
import hms.model.basin.source.SourceRegistry;

/**
 * Calls the owning infiltration model's refreshState on every registry change.
 */
class InfiltrationRefreshTask extends RegistryListener {

	final InfiltrationModel owner;

	InfiltrationRefreshTask(InfiltrationModel owner, SourceRegistry updates) {
		super(updates);
		this.owner = owner;
	}

	@Override
	public void onChange() {
		owner.refreshState();
	}

}
