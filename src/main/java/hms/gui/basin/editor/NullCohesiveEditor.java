package hms.gui.basin.editor;

import hms.model.basin.sediment.CohesiveModel;

import java.awt.Component;

/**
 * Cohesive placeholder. It skips model setup, adds no rows, is never modified, and its reload,
 * dispose and apply do nothing.
 */
public class NullCohesiveEditor extends CohesiveEditorBase {

	NullCohesiveEditor(CohesiveModel m) {
		super(m);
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
