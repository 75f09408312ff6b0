package hms.model.reservoir;

import hms.model.data.SeriesDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * An analysis point of a reservoir model: the path of a reservoir element with the time series
 * selected for its results.
 */
public class ReservoirElement {

    private final String path;
    private final List<SeriesDescriptor> series;

    /**
     * @param path path of the reservoir element
     */
    public ReservoirElement(String path) {
        this.path = path;
        this.series = new ArrayList<>();
    }

    /**
     * @return the path of the reservoir element
     */
    public String getPath() {
        return path;
    }

    /**
     * @return the selected time series; the list itself, not a copy
     */
    public List<SeriesDescriptor> getSeries() {
        return series;
    }

    /**
     * Selects a time series, unless it is selected already.
     *
     * @param descriptor the time series
     */
    public void addSeries(SeriesDescriptor descriptor) {
        if (!series.contains(descriptor)) {
            series.add(descriptor);
        }
    }

    /**
     * @param descriptor a time series to drop from the selection
     */
    public void removeSeries(SeriesDescriptor descriptor) {
        series.remove(descriptor);
    }
}
