/*
 * Disposes the sediment panel when its watched element is reported inactive; a true value,
 * activation, is ignored.
 */
package hms.gui.basin.editor;

import hms.model.basin.BasinElementListener;
import hms.model.basin.BasinElement;

class EditorCloseListener extends BasinElementListener {

	final SedimentPanel panel;

	EditorCloseListener(SedimentPanel panel, BasinElement e) {
		super(e);
		this.panel = panel;
	}

	@Override
	public void onActiveChanged(boolean value) {
		if (!value) {
			panel.dispose();
		}
	}

}
