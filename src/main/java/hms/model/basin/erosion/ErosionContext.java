package hms.model.basin.erosion;

import hms.model.basin.Subbasin;

/**
 * An erosion method whose parameters are held as debris-flow parameters, so listeners hear each
 * parameter by name rather than as a general value change.
 */
public abstract class ErosionContext extends ErosionModel implements ErosionParameterHolder {

    /**
     * @param model the subbasin the method computes for
     */
    ErosionContext(Subbasin model) {
        super(model);
    }

    /**
     * @param other the method whose ordinal is copied
     * @param model the subbasin the copy computes for
     */
    ErosionContext(ErosionModel other, Subbasin model) {
        super(other, model);
    }
}
