/*
 * Listens to a model element's name, copies each new name into the owning DiffusionWaveElement and
 * fires a "name" property change to that element's listeners.
 */
package hms.gui.k.editors;

import hms.model.ElementListener;
import hms.model.ModelElement;

class ElementNameBinding extends ElementListener {

	final DiffusionWaveElement owner;
	
	ElementNameBinding(DiffusionWaveElement owner, ModelElement model) {
		super(model);
		this.owner = owner;
	}

	@Override
	public void onNameChanged(String old, String neew) {
		owner.name = neew;
		owner.changeSupport.firePropertyChange("name", old, neew);
	}

}
