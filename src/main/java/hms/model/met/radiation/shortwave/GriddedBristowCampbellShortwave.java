package hms.model.met.radiation.shortwave;

import hms.model.met.MeteorologicModel;

/**
 * The Bristow-Campbell shortwave method for models whose temperatures come from grids.
 */
public class GriddedBristowCampbellShortwave extends BristowCampbellShortwave {

    /**
     * @param model the owning model
     */
    GriddedBristowCampbellShortwave(MeteorologicModel model) {
        super(model);
    }

    /**
     * @param source the method to copy
     * @param model the owning model of the copy
     */
    GriddedBristowCampbellShortwave(GriddedBristowCampbellShortwave source, MeteorologicModel model) {
        super(source, model);
    }

    @Override
    public ShortwaveMethodType getMethod() {
        return ShortwaveMethodType.GRIDDED_BRISTOW_CAMPBELL;
    }
}
