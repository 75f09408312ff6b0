package hms.model.basin.canopy;

import hms.model.basin.Subbasin;

/**
 * The dynamic canopy: its crop coefficient varies in time, read from a gage's time series or a
 * grid that varies in time and set here step by step. Its capacity is the storage capacity
 * parameter, as for the simple canopy; the capacity record names where a varying one would come
 * from.
 */
public class DynamicCanopyElement extends SimpleCanopyElement {

    private final CanopyRecord interceptionCapacity = new CanopyRecord(0.0);
    private final CanopyRecord cropCoefficientSeries = new CanopyRecord(1.0);

    /**
     * @param subbasin the subbasin the canopy belongs to
     */
    public DynamicCanopyElement(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public CanopyMethod getCanopyMethod() {
        return CanopyMethod.DYNAMIC;
    }

    /** @return the source and value of the capacity */
    public CanopyRecord getInterceptionCapacity() { return interceptionCapacity; }

    /** @return the source and value of the crop coefficient */
    public CanopyRecord getCropCoefficient() { return cropCoefficientSeries; }

    @Override
    protected double cropCoefficient() {
        return cropCoefficientSeries.getValue();
    }
}
