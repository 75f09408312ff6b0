/*
 * Collects reservoir series as maps from epoch milliseconds to values, then hands those maps to a
 * new ReservoirValues. Each setter first clears its map, so a second call replaces rather than
 * merges, and pairs times with values by index; a repeated time keeps the later value. The maps
 * are package-visible so ReservoirValues can read them directly.
 */
package hms.results;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import java.util.HashMap;
import java.util.Map;

public class ReservoirValuesBuilder extends SeriesBuilderBase
{
    // keyed by millis since epoch
    final Map<Long, Double> observedInflow = new HashMap<>();
    final Map<Long, Double> storage = new HashMap<>();
    final Map<Long, Double> observedStorage = new HashMap<>();
    final Map<Long, Double> reservoirElevation = new HashMap<>();
    final Map<Long, Double> observedReservoirElevation = new HashMap<>();

    public TimeSeriesBuilder setObservedInflow(HecTimeArray times, HecDoubleArray values)
    {
        observedInflow.clear();
        // The loop runs over the number of times, so values needs at least that many elements.
        for (int i = 0, size = times.numberElements(); i < size; ++i)
        {
            // For example, times t0 and t1 with values 5.0 and 7.0 give two entries keyed by their
            // epoch milliseconds.
            observedInflow.put(times.element(i).getTimeInMillis(), values.element(i).value());
        }
        return this;
    }

    public TimeSeriesBuilder setStorage(HecTimeArray times, HecDoubleArray values)
    {
        storage.clear();
        for (int i = 0, size = times.numberElements(); i < size; ++i)
        {
            storage.put(times.element(i).getTimeInMillis(), values.element(i).value());
        }
        return this;
    }

    public TimeSeriesBuilder setObservedStorage(HecTimeArray times, HecDoubleArray values)
    {
        observedStorage.clear();
        for (int i = 0, size = times.numberElements(); i < size; ++i)
        {
            observedStorage.put(times.element(i).getTimeInMillis(), values.element(i).value());
        }
        return this;
    }

    public TimeSeriesBuilder setReservoirElevation(HecTimeArray times, HecDoubleArray values)
    {
        reservoirElevation.clear();
        for (int i = 0, size = times.numberElements(); i < size; ++i)
        {
            reservoirElevation.put(times.element(i).getTimeInMillis(), values.element(i).value());
        }
        return this;
    }

    public TimeSeriesBuilder setObservedReservoirElevation(HecTimeArray times, HecDoubleArray values)
    {
        observedReservoirElevation.clear();
        for (int i = 0, size = times.numberElements(); i < size; ++i)
        {
            observedReservoirElevation.put(times.element(i).getTimeInMillis(), values.element(i).value());
        }
        return this;
    }

    public ReservoirValues build()
    {
        // Every call makes a new ReservoirValues sharing these same maps, so a later setter call
        // also changes values already built.
        return new ReservoirValues(this);
    }

    @Override
    public BasinSeries toBasinSeries()
    {
        // Both conversions return the same build result.
        return build();
    }

    @Override
    public TimeSeriesData toTimeSeriesData()
    {
        return build();
    }
}
