package hms.model.basin.canopy;

import hms.model.basin.SourceType;
import hms.model.basin.Subbasin;

/**
 * The gridded simple canopy: the simple canopy whose capacity and crop coefficient are given as
 * grids over the subbasin's cells. The grids are named here; the step is computed with the
 * subbasin's values.
 */
public class GriddedCanopyElement extends SimpleCanopyElement {

    private final CanopyData capacityGrid = new CanopyData();
    private final CanopyData cropCoefficientGrid = new CanopyData();

    /**
     * @param subbasin the subbasin the canopy belongs to
     */
    public GriddedCanopyElement(Subbasin subbasin) {
        super(subbasin);
    }

    @Override
    public CanopyMethod getCanopyMethod() {
        return CanopyMethod.GRIDDED_SIMPLE;
    }

    /** @return the grid of the canopy's capacity */
    public CanopyData getCapacityGrid() { return capacityGrid; }

    /** @return the grid of the crop coefficient */
    public CanopyData getCropCoefficientGrid() { return cropCoefficientGrid; }

    /** @return where the capacity comes from: its grid once one is named, else the given value */
    public SourceType getCapacityType() { return typeOf(capacityGrid); }

    /** @return where the crop coefficient comes from: its grid once one is named, else the given value */
    public SourceType getCropCoefficientType() { return typeOf(cropCoefficientGrid); }

    private static SourceType typeOf(CanopyData grid) {
        return grid.getGridName().isEmpty() ? SourceType.SPECIFIED_VALUES : SourceType.STATE_GRID;
    }
}
