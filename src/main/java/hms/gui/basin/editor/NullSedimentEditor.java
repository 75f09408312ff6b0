package hms.gui.basin.editor;

import java.awt.Component;

/**
 * Placeholder editor that adds no rows and is never modified.
 */
public class NullSedimentEditor extends ElementEditorBase {

	@Override
	public void dispose() {
		// nothing to do
	}

	@Override
	public Component[] getComponents() {
		// null editors do not register components
		return new Component[] {};
	}

	@Override
	public boolean isModified() {
		return false; // no changes were made
	}

	@Override
	public void apply() {
		// NO-OP
	}

}
