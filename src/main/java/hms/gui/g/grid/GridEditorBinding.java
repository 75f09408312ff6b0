/*
 * Model listener for a GridEditor: when the DataReference's source changes, it writes the new
 * entry type, variable and path straight into the editor's package-visible widgets.
 * GridEditor.reload calls it directly as well.
 */
package hms.gui.g.grid;

import hms.model.data.grid2.RecordLocation;
import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;

class GridEditorBinding extends DataListenerBase {

	final GridEditor owner;

	GridEditorBinding(GridEditor listener, DataReference dgdm) {
		super(dgdm);
		this.owner = listener;
	}

	@Override
	public void dataSourceChanged(RecordLocation ds) {
		owner.entryTypeCombo.setEntryType(ds.getEntryType());
		owner.variableCombo.setValue(ds.getVariable());
		owner.pathField.setPath(ds.getPath());
	}
}
