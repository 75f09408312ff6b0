/*
 * Watches the basin model and, when its sediment option changes, has the owning panel fire a
 * refresh so the editor rebuilds its rows.
 */
package hms.gui.g.diversion;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinModel;

class DiversionFlagListener extends BasinModelAdapter {

	final ElementDiversionPanel panel;

	DiversionFlagListener(
			ElementDiversionPanel owner,
			BasinModel model) {
		super(model);
		this.panel = owner;
	}

	@Override
	public void sedimentOptionChanged(boolean sedimentOption) {
		panel.fireRefresh();
	}
}
