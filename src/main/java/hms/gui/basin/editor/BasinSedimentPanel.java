/*
 * Wraps one BasinSedimentEditor over the basin model's sediment settings and forwards reload,
 * apply, modified checks and disposal to it. Any property change from the editor re-installs the
 * editor through setEditor.
 */
package hms.gui.basin.editor;

import hms.model.basin.BasinModel;

import java.beans.PropertyChangeListener;

public class BasinSedimentPanel extends BasinEditorBase {

	private final BasinSedimentEditor sedimentEditor;
	private final PropertyChangeListener editorListener;

	public BasinSedimentPanel(BasinModel basinModel) {
		super(basinModel);

		this.sedimentEditor = new BasinSedimentEditor(basinModel.getSedimentBasin());
		this.editorListener = e -> {
			setEditor(sedimentEditor);
		};
		sedimentEditor.addPropertyChangeListener(editorListener);

		initComponents();
		reload();
	}

	@Override
	public void reload() {
		// The field is null only if reload runs before the constructor assigns it, and this check
		// keeps such a call from failing.
		if (sedimentEditor != null) {
			sedimentEditor.reload();
			setEditor(sedimentEditor);
		}
	}

	@Override
	public boolean apply() {
		sedimentEditor.apply();
		return true; // apply changes
	}

	@Override
	public void dispose() {
		super.dispose();
		sedimentEditor.dispose();
		sedimentEditor.removePropertyChangeListener(editorListener);
	}

	@Override
	public boolean isModified() {
		return this.sedimentEditor.isModified();
	}

}
