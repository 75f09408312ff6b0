package hms.model.met.temperature;

import hms.model.basin.SubbasinCell;

import java.util.List;

/** A helper structure for keeping track of the fill targets. */
class GridTarget {
    /**
     * missingCount counts the steps or cells that lacked a value for this target.
     */
    MetDataSource meteo;
    List<SubbasinCell> basins;
    int missingCount;

    GridTarget(MetDataSource meteo, List<SubbasinCell> basins) {
        this.meteo = meteo;
        this.basins = basins;
        this.missingCount = 0;
    }
}
