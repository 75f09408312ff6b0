/*
 * Refreshes the sediment editor's grade scale choice whenever the watched basin settings report a
 * new soil profile; the profile passed in is not used, since the editor rereads it from the basin.
 */
package hms.gui.basin.editor;

import hms.model.basin.BasinSedimentListener;
import hms.model.basin.BasinSedimentSettings;
import hms.model.basin.erosion.SoilProfile;

class BasinGradeListener extends BasinSedimentListener {

	final BasinSedimentEditor editor;

	BasinGradeListener(BasinSedimentEditor editor, BasinSedimentSettings basin) {
		super(basin);
		this.editor = editor;
	}

	@Override
	public void onSoilProfileChanged(SoilProfile value) {
		editor.updateGradeScale();
	}

}
