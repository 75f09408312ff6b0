package hms.model.basin.reservoir;

import hms.ParameterValue;
import hms.model.basin.erosion.GrainSizeGroup;

/**
 * Listens to a reservoir's efficiency sediment method for the change of a grain class's
 * efficiency; it registers on construction, and each callback does nothing here, so an editor
 * overrides the one it uses.
 */
public class EpsilonSamplingMethod extends ComponentListener {

    /**
     * @param method the efficiency method to listen to
     */
    public EpsilonSamplingMethod(SedimentEfficiency method) {
        super(method);
    }

    /**
     * Called when the efficiency of a grain class changed.
     *
     * @param kind the grain class
     * @param efficiency a copy of its new efficiency, in percent
     */
    public void efficiencyChanged(GrainSizeGroup kind, ParameterValue efficiency) {
    }
}
