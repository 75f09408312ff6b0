package hms.model.basin.boundary;

import hms.model.ElementListener;

/**
 * Listens to a boundary condition; every callback does nothing, so a subclass overrides only the
 * ones it uses.
 */
public class BoundaryConditionAdapter extends ElementListener {

    /**
     * @param condition the boundary condition to listen to
     */
    public BoundaryConditionAdapter(BoundaryCondition condition) {
        super(condition);
    }
}
