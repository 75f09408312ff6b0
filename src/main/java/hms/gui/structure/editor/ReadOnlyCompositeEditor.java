package hms.gui.structure.editor;

import hms.model.basin.BasinModel;
import hms.model.basin.Diversion;

/**
 * Shows the same rows as CompositeEditorPanel but ignores refreshes, writes nothing on apply, and
 * always reports no pending changes, so edits never reach the model.
 */
public class ReadOnlyCompositeEditor extends CompositeEditorPanel {

    public ReadOnlyCompositeEditor(Diversion basin, BasinModel model) {
        super(basin, model);
    }

    @Override
    public void refresh() {}

    @Override
    public boolean apply() {
        return true;
    }

    @Override
    public boolean hasChanges() {
        return false;
    }



}
