/*
 * Keeps DeficitConstantRateEntity's name in step with its basin element: on a rename it stores the
 * new name directly and fires a name event through the entity's change support.
 */
package hms.gui.k.editors;

import hms.model.ElementListener;
import hms.model.ModelElement;

class DeficitConstantRateNameListener extends ElementListener {
    final DeficitConstantRateEntity owner;

    DeficitConstantRateNameListener(DeficitConstantRateEntity owner,ModelElement element) {
        super( element );
        this.owner = owner;
    }

    @Override
    public void onNameChanged(String oldName, String newName)
    {
        owner.name = newName;
        owner.changeSupport.firePropertyChange("name", oldName, newName);
    }
}
