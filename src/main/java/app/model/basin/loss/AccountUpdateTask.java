/*
 * Registry listener that makes its soil moisture account refresh its sources on each change the
 * given source registry reports.
 */
package app.model.basin.loss;

import hms.model.basin.source.RegistryListener;
import hms.model.basin.source.SourceRegistry;

class AccountUpdateTask extends RegistryListener {

	final GriddedSoilMoistureAccount account;

	AccountUpdateTask( GriddedSoilMoistureAccount account, SourceRegistry registry ) {
		super( registry );
		this.account = account;
	}

	@Override
	public void onChange() {
		account.refreshSources();
	}
}
