package hms.gui.k.editors;

import hms.model.ModelElement;
import hms.model.ElementListener;

/**
 * Keeps the name held by the editor model in sync with the name of the
 * subbasin.
 */
class LinearReservoirNameSync extends ElementListener {
    final LinearReservoirModel owner;

    LinearReservoirNameSync(LinearReservoirModel owner, ModelElement element) {
        super(element);
        this.owner = owner;
    }

    /**
     * The field is written directly, then "name" is fired so views of the model see the rename.
     */
    @Override
    public void onNameChanged(String oldName, String newName) {
        owner.name = newName;
        owner.changeSupport.firePropertyChange("name", oldName , newName);
    }
}
