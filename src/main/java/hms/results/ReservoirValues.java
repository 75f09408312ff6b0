/*
 * Holds simulated and observed reservoir series as maps from epoch milliseconds to values, taken
 * as references from a ReservoirValuesBuilder, and answers lookups by HecTime. Each getter builds
 * a fresh HecDouble carrying the precision for its quantity from DataStore. A time not in a map
 * yields NaN, which leaves the HecDouble unset, and the has methods report whether a series holds
 * any point.
 */
package hms.results;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.data.DataStore;

import java.util.Map;

/**
 * Container for reservoir series values.
 * Values are taken from the builder during construction.
 */
public class ReservoirValues extends BasinSeries
{
    /**
     * Keys must match HecTime.getTimeInMillis exactly; a time one minute off a stored step finds
     * no value.
     */
    private final Map<Long, Double> observedInflow;
    private final Map<Long, Double> storage;
    private final Map<Long, Double> observedStorage;
    private final Map<Long, Double> reservoirElevation;
    private final Map<Long, Double> observedReservoirElevation;

    public ReservoirValues(ReservoirValuesBuilder builder)
    {
        super(builder);

        observedInflow = builder.observedInflow;
        storage = builder.storage;
        observedStorage = builder.observedStorage;
        reservoirElevation = builder.reservoirElevation;
        observedReservoirElevation = builder.observedReservoirElevation;
    }

    public HecDouble getObservedInflow(HecTime time)
    {
        HecDouble value = new HecDouble();
        // A missing key and a stored NaN look the same: both leave value unset, yet it still gets
        // the flow precision.
        double d = observedInflow.getOrDefault(time.getTimeInMillis(), Double.NaN);
        if (!Double.isNaN(d))
        {
            value.set(d);
        }
        value.setPrecision(DataStore.instance().getFlowPrecision());
        return value;
    }

    public boolean hasObservedInflow()
    {
        return !observedInflow.isEmpty();
    }

    public HecDouble getStorage(HecTime time)
    {
        HecDouble value = new HecDouble();
        double d = storage.getOrDefault(time.getTimeInMillis(), Double.NaN);
        if (!Double.isNaN(d))
        {
            value.set(d);
        }
        // Storage and observed storage share the storage precision.
        value.setPrecision(DataStore.instance().getStoragePrecision());
        return value;
    }

    public HecDouble getObservedStorage(HecTime time)
    {
        HecDouble value = new HecDouble();
        double d = observedStorage.getOrDefault(time.getTimeInMillis(), Double.NaN);
        if (!Double.isNaN(d))
        {
            value.set(d);
        }
        value.setPrecision(DataStore.instance().getStoragePrecision());
        return value;
    }

    public boolean hasObservedStorage()
    {
        return !observedStorage.isEmpty();
    }

    public HecDouble getReservoirElevation(HecTime time)
    {
        HecDouble value = new HecDouble();
        double d = reservoirElevation.getOrDefault(time.getTimeInMillis(), Double.NaN);
        if (!Double.isNaN(d))
        {
            value.set(d);
        }
        // Both elevation getters use the elevation precision.
        value.setPrecision(DataStore.instance().getElevationPrecision());
        return value;
    }

    public HecDouble getObservedReservoirElevation(HecTime time)
    {
        HecDouble value = new HecDouble();
        double d = observedReservoirElevation.getOrDefault(time.getTimeInMillis(), Double.NaN);
        if (!Double.isNaN(d))
        {
            value.set(d);
        }
        value.setPrecision(DataStore.instance().getElevationPrecision());
        return value;
    }

    public boolean hasReservoirElevation()
    {
        return !reservoirElevation.isEmpty();
    }

    public boolean hasObservedReservoirElevation()
    {
        return !observedReservoirElevation.isEmpty();
    }
}
