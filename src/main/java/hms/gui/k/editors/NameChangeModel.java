/*
 * Passes renames of the reach element to its MuskingumSedimentEntity, storing the new name and
 * firing a "name" property change through the entity's support.
 */
package hms.gui.k.editors;

class NameChangeModel extends hms.model.ElementListener {

    final MuskingumSedimentEntity entity;

    NameChangeModel(MuskingumSedimentEntity entity, hms.model.ModelElement population) {
        super(population);
        this.entity = entity;
    }

    @Override
    public void onNameChanged(String oldName, String newName) {
        this.entity.reachName = newName;
        this.entity.changeSupport.firePropertyChange("name", oldName, newName);
    }

}
