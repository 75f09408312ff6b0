/*
 * Forwards each exponent change reported for a RichardsonZaki model to the owning entity as a
 * string, so the entity's exponent property and listeners follow the model.
 */
package hms.gui.k.editors;

import hms.ParameterValue;
import hms.model.basin.erosion.ExponentWatcher;
import hms.model.basin.erosion.RichardsonZaki;

class ExponentSynchronizer extends ExponentWatcher {
    final HinderedSettlingMethodEntity owner;

    ExponentSynchronizer(HinderedSettlingMethodEntity owner, RichardsonZaki richardsonZaki) {
        this.owner = owner;
        super(richardsonZaki);
    }

    @Override
    public void onValueChanged(ParameterValue value) {
        owner.setExponent(value.toString());
    }
}
