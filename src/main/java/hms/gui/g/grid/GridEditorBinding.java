package hms.gui.g.grid;

import hms.model.data.grid2.DataSource2;
import hms.model.data.grid.DataListenerBase;
import hms.model.data.grid.DataReference;

/**
 * Pushes data source changes from the model into the editor's package-visible fields.
 */
class GridEditorBinding extends DataListenerBase {

	final GridEditor owner;

	GridEditorBinding(GridEditor listener, DataReference dgdm) {
		super(dgdm);
		this.owner = listener;
	}

	@Override
	public void dataSourceChanged(DataSource2 ds) {
		owner.entryTypeCombo.setEntryType(ds.getEntryType());
		owner.variableCombo.setValue(ds.getVariable());
		owner.pathField.setPath(ds.getPath());
	}
}
