package hms.gui.basin.editor;

import java.awt.Component;

/**
 * Used when the data is not cohesive transport. It adds no rows, is never modified, and apply does
 * nothing.
 */
public class NullFallVelocityEditor extends FallVelocityEditor {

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

	/**
	 * There are no rows to reload.
	 */
	@Override
	public void reload() {
	}
}
