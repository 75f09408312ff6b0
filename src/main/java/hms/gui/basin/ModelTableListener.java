/*
 * Holds a BoundaryConditionPanel for a BoundaryConditionAdapter on one boundary condition. It
 * overrides no event callbacks, and its detach only clears the panel reference.
 */
package hms.gui.basin;

import hms.model.basin.boundary.BoundaryCondition;
import hms.model.basin.boundary.BoundaryConditionAdapter;

class ModelTableListener extends BoundaryConditionAdapter {
    private BoundaryConditionPanel panel;

    public ModelTableListener(BoundaryConditionPanel seriesPanel, BoundaryConditionPanel model, BoundaryCondition boundaryCondition) {
        super(boundaryCondition);
        this.panel = model;
    }

    @Override
    public void detach() {
        this.panel = null;
    }

}
