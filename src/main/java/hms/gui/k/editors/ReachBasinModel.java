package hms.gui.k.editors;

import hms.model.ElementListener;
import hms.model.ModelElement;

/**
 * Forwards name changes of the reach to the listeners of its editing components.
 */
class ReachBasinModel extends ElementListener {

    final ReachComponents owner;

    ReachBasinModel(ReachComponents owner, ModelElement element) {
        super(element);
        this.owner = owner;
    }

    /**
     * Reflect model name changes to the view.
     * 
     * @param oldName former name
     * @param newName current name
     */
    @Override
    public void onNameChanged(String oldName, String newName) {
        // Fired on the owner's listeners under the plain name "name", without the class-name
        // prefix that component events get.
        owner.changeSupport.firePropertyChange("name", oldName, newName);
    }
}
