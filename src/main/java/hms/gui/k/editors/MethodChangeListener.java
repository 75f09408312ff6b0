package hms.gui.k.editors;

import hms.model.basin.erosion.ElementSedimentData;
import hms.model.basin.erosion.SedimentTransport;
import hms.model.basin.erosion.FallVelocityModelListener;

/**
 * Listens to changes to the cohesive transport method of the sediment model
 */
class MethodChangeListener extends FallVelocityModelListener {

    final KroneSedimentModel owner;

    MethodChangeListener(KroneSedimentModel owner, ElementSedimentData source) {
        super(source);
        this.owner = owner;
    }

    @Override
    public void onSourceChanged(SedimentTransport input) {
        // Method changes in the basin data are copied into the editor. Parameters are cleared
        // unless the new method is Krone.
        owner.setCohesiveMethod(input.getMethod().getName());
    }
}
