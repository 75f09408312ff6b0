/*
 * A reservoir sediment editor with no rows: it creates no models, returns zero components, never
 * reports changes, and does nothing on reload, apply or dispose.
 */
package hms.gui.basin.editor;

import hms.model.basin.ReservoirElement;

import java.awt.Component;

public class EmptySedimentEditor extends ReservoirSedimentEditor {

	EmptySedimentEditor(ReservoirElement r) {
		super(r);
	}

	@Override
	void initModels() {
		// nothing to do
	}

	@Override
	public void reload() {
		// nothing to do
	}

	@Override
	public Component[] getComponents() {
		return new Component[] {};
	}

	@Override
	public void apply() {
		// NO-OP
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public void dispose() {
		// NO-OP
	}

}
