/*
 * Listens to the reach element for renames, copies the new name into the soil retention model's
 * name field and fires a "name" property change event.
 */
package hms.gui.k.editors;

import hms.model.ModelElement;
import hms.model.ElementListener;

class SoilNameSync extends ElementListener {
    final SoilRetentionModel owner;

    SoilNameSync(SoilRetentionModel model, ModelElement element) {
        super(element);
        owner = model;
    }

    @Override
    public void onNameChanged(String oldName, String newName) {
        owner.name = newName;
        owner.changeSupport.firePropertyChange("name", oldName , newName);
    }
}
