package hms.gui.g.diversion;

import hms.model.basin.BasinAdapter2;
import hms.model.basin.BasinModel;

/**
 * The sediment option adds or removes the sediment row, so only a rebuild is needed.
 */
class DiversionFlagListener extends BasinAdapter2 {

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
