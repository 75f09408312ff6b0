package hms.model.basin.reservoir;

import hms.model.basin.BasinElement;
import hms.model.basin.hydraulics.ControlStructureMethod;
import hms.model.basin.hydraulics.HydraulicLink;

/**
 * Base of the seepage through a reservoir's dam.
 */
public abstract class DamSeepage extends HydraulicLink {

    /**
     * @param owner the reservoir that owns the dam
     */
    protected DamSeepage(BasinElement owner) {
        super(owner);
    }

    @Override
    public abstract ControlStructureMethod getType();
}
