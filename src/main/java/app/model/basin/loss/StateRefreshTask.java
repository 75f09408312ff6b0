/*
 * Listens to a source registry and asks the owning gridded deficit and constant method to refresh
 * its state each time the registry reports a change.
 */
package app.model.basin.loss;

import hms.model.basin.source.RegistryListener;
import hms.model.basin.source.SourceRegistry;

class StateRefreshTask extends RegistryListener {

	final GriddedDeficitConstantMethod owner; 

	StateRefreshTask(GriddedDeficitConstantMethod owner, SourceRegistry updates) {
		super(updates);
		this.owner = owner;
	}

	@Override
	public void onChange() {
		owner.refreshState();
	}

}
