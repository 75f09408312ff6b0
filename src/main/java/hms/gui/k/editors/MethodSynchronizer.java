/*
 * Forwards each settling-method change reported by a basin's sediment data to the owning entity as
 * a method name, which updates its method property and clears non-Richardson-Zaki exponents.
 */
package hms.gui.k.editors;

import hms.model.basin.erosion.ElementSedimentData;
import hms.model.basin.erosion.FallVelocityModelListener;
import hms.model.basin.erosion.SettlingVelocityBase;

class MethodSynchronizer extends FallVelocityModelListener {

    final HinderedSettlingMethodEntity owner;

    MethodSynchronizer(HinderedSettlingMethodEntity owner, ElementSedimentData basinData) {
        this.owner = owner;
        super(basinData);
    }

    @Override
    public void onMethodChanged(SettlingVelocityBase model) {
        owner.setMethod(model.getSettlingMethod().getName());
    }
}
