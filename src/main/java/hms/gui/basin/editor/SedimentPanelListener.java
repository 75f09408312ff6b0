/*
 * On a basin model resize, reloads only the panel's component editor, reaching it through the
 * package-visible field; the new size is not used.
 */
package hms.gui.basin.editor;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinModel;

class SedimentPanelListener extends BasinModelAdapter {

	final SedimentPanel panel;

	SedimentPanelListener(SedimentPanel panel, BasinModel model) {
		super(model);
		this.panel = panel;
	}

	@Override
	public void onResized(int size) {
		panel.fallVelocityEditor.reload();
	}

}
