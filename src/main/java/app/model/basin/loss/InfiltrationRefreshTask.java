/*
 * Listens to a source registry and, whenever the registry reports a change, asks the owning
 * gridded Green-Ampt loss to refresh its state.
 */
package app.model.basin.loss;

import hms.model.basin.source.RegistryListener;
import hms.model.basin.source.SourceRegistry;
import hms.model.basin.loss.GriddedGreenAmptLoss;

class InfiltrationRefreshTask extends RegistryListener {

	final GriddedGreenAmptLoss owner;

	InfiltrationRefreshTask(GriddedGreenAmptLoss owner, SourceRegistry updates) {
		super(updates);
		this.owner = owner;
	}

	@Override
	public void onChange() {
		owner.refreshState();
	}

}
