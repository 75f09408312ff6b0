/*
 * Pairs one station's dew point series with the subbasins whose grid values fill it.
 */
package hms.model.met.dewpoint;

import hms.model.basin.SubbasinCell;

import java.util.List;

class BasinSeriesEntry {
    final DewPointData data;
    /**
     * When empty, the grid is sampled at the station's own element instead.
     */
    final List<SubbasinCell> basins;

    BasinSeriesEntry(DewPointData data, List<SubbasinCell> basins) {
        this.data = data;
        this.basins = basins;
    }
}
