package hms.model.met.evapotranspiration;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;

/**
 * Hooks notified of evapotranspiration computation progress. This implementation does nothing.
 */
public class EtMethodHooks {

    /**
     * Constructor.
     */
    protected EtMethodHooks() {
    }


    /**
     * Every hook here does nothing, so calls have no effect unless a subclass overrides them.
     */
    void addBasinListener(BasinRate basinRate) {
    }


    void addUnitListener(TimeStep u) {
    }


    void notifyStart() {
    }


    void removeBasinListener(BasinRate basinRate) {
    }


    void removeUnitListener(TimeStep u) {
    }

}
