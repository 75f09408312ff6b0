package hms.map;

import hec.gfx2d.TimeSeriesDataSet;
import hec.io.TimeSeriesContainer;

/**
 * The series of one grid cell's spatial results, plotted from the map. Its vertical axis is named
 * after the variable and its units, which the container does not hold.
 */
class SeriesDataSet extends TimeSeriesDataSet {

    private final String axisName;

    /**
     * @param menu the popup menu that plotted the series
     * @param container the values and times
     * @param axisName the name of the vertical axis
     */
    SeriesDataSet(SpatialResultsMenu menu, TimeSeriesContainer container, String axisName) {
        super(container);
        this.axisName = axisName;
    }

    @Override
    public String getYAxisName() {
        return axisName;
    }
}
