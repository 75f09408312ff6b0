/*
 * Routes each sediment specification change to the editor's matching row update for specific
 * gravity, clay, silt or sand; the changed value passed in is ignored, and the editor rereads it
 * from the specification.
 */
package hms.gui.basin.editor;

import hms.ParameterValue;
import hms.model.basin.sediment.SedimentSpec;
import hms.model.basin.sediment.SedimentSpecListener;

class SedimentWeightListener extends SedimentSpecListener {

	final BasinSedimentEditor editor;

	SedimentWeightListener(BasinSedimentEditor editor, SedimentSpec sediment) {
		super(sediment);
		this.editor = editor;
	}

	@Override
	public void onSpecGravityChanged(ParameterValue value) {
		editor.updateSpecGravity();
	}

	@Override
	public void onClayWeightChanged(ParameterValue value) {
		editor.updateClayWeight();
	}

	@Override
	public void onSiltWeightChanged(ParameterValue value) {
		editor.updateSiltWeight();
	}

	@Override
	public void onSandWeightChanged(ParameterValue value) {
		editor.updateSandWeight();
	}

}
