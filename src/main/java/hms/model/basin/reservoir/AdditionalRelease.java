package hms.model.basin.reservoir;

import hms.model.basin.BasinElement;
import hms.model.basin.hydraulics.ControlStructureMethod;
import hms.model.basin.hydraulics.HydraulicLink;

/**
 * Base of a release from a reservoir apart from its structures, such as one a gage records; its
 * flow does not depend on the pool.
 */
public abstract class AdditionalRelease extends HydraulicLink {

    /**
     * @param owner the reservoir that releases
     */
    protected AdditionalRelease(BasinElement owner) {
        super(owner);
    }

    @Override
    public abstract ControlStructureMethod getType();
}
