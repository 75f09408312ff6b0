package hms.model.project;

import hms.model.CategoryType;
import hms.model.ElementType;

/**
 * The category of the parameters that a compute specification itself carries. It has a single
 * member, since a compute specification has no methods to choose between.
 */
public enum ComputeSpecType implements CategoryType {
    NONE;

    @Override
    public ElementType getElementType() {
        return ElementType.COMPUTE_SPEC;
    }
}
