/*
 * Holds a finished time series from TimeSeriesBuilder: an array of epoch-millisecond times and
 * four value maps keyed by the same milliseconds. Times are read by position through getTime, but
 * values are read by time. Each getter converts its HecTime to milliseconds and looks that key up,
 * so a value is found only on an exact millisecond match. Every returned HecDouble takes its
 * precision from the DataStore singleton at the moment of the call.
 */
package hms.results;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.data.DataStore;

import java.util.Date;
import java.util.Map;

public class TimeSeriesData
{

    private final int dataType;
    private final long[] times;
    private final Map<Long, Double> values;
    private final Map<Long, Double> secondaryValues;
    private final Map<Long, Double> tertiaryValues;
    private final Map<Long, Double> quaternaryValues;

    /**
     * Takes the builder's array and maps by reference. The maps must be non-null, since the has
     * methods call isEmpty on them directly.
     */
    TimeSeriesData(TimeSeriesBuilder timeSeriesBuilder)
    {
        this.dataType = timeSeriesBuilder.dataType;
        this.times = timeSeriesBuilder.times;
        this.values = timeSeriesBuilder.values;
        this.secondaryValues = timeSeriesBuilder.secondaryValues;
        this.tertiaryValues = timeSeriesBuilder.tertiaryValues;
        this.quaternaryValues = timeSeriesBuilder.quaternaryValues;
    }

    public int getDataType()
    {
        return dataType;
    }


    /**
     * A single entry in the map is enough for this to return true, even if other times have no
     * secondary value.
     */
    public boolean hasSecondaryValues()
    {
        return !secondaryValues.isEmpty();
    }

    public boolean hasTertiaryValues()
    {
        return !tertiaryValues.isEmpty();
    }
    public boolean hasQuaternaryValues()
    {
        return !quaternaryValues.isEmpty();
    }

    /**
     * Index i runs from 0 to getCount() - 1, and the stored milliseconds pass through a Date into
     * a new HecTime.
     */
    public HecTime getTime(int i)
    {
        HecTime hecTime = new HecTime();
        hecTime.set(new Date(times[i]), 0);

        return hecTime;
    }

    public int getCount()
    {
        return times.length;
    }

    public HecDouble getValue(HecTime hecTime)
    {
        HecDouble hecDouble = new HecDouble();
        // A missing key and a stored NaN both come back as NaN here and are handled alike: the
        // HecDouble is left unset rather than set to NaN.
        double value = values.getOrDefault(hecTime.getTimeInMillis(), Double.NaN);
        if(!Double.isNaN(value))
        {
            hecDouble.set(value);
        }

        hecDouble.setPrecision(DataStore.getInstance().getPrecision());
        return hecDouble;

    }

    public HecDouble getSecondaryValue(HecTime hecTime)
    {
        HecDouble hecDouble = new HecDouble();
        double value = secondaryValues.getOrDefault(hecTime.getTimeInMillis(), Double.NaN);
        if(!Double.isNaN(value))
        {
            hecDouble.set(value);
        }

        hecDouble.setPrecision(DataStore.getInstance().getPrecision());
        return hecDouble;
    }

    public HecDouble getTertiaryValue(HecTime hecTime)
    {
        HecDouble hecDouble = new HecDouble();
        double value = tertiaryValues.getOrDefault(hecTime.getTimeInMillis(), Double.NaN);
        if(!Double.isNaN(value))
        {
            hecDouble.set(value);
        }

        hecDouble.setPrecision(DataStore.getInstance().getPrecision());
        return hecDouble;
    }

    public HecDouble getQuaternaryValue(HecTime hecTime)
    {
        HecDouble hecDouble = new HecDouble();
        double value = quaternaryValues.getOrDefault(hecTime.getTimeInMillis(), Double.NaN);
        if(!Double.isNaN(value))
        {
            hecDouble.set(value);
        }

        hecDouble.setPrecision(DataStore.getInstance().getPrecision());
        return hecDouble;
    }
}
