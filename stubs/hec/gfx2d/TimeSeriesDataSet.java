/*
 * Stand-in for the outside plotting library's time-series data set: a time series drawn against
 * time.
 */
package hec.gfx2d;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Date;

/**
 * A time series drawn against time. The x values are the series' times in minutes, as the
 * container holds them.
 */
public class TimeSeriesDataSet extends G2dData
{
    /**
     * The time value, in minutes, of the start of 1970 (UTC); found once from the time class
     * itself, so no base date is assumed here.
     */
    private static Long epochOffset;

    /** The series drawn. */
    public TimeSeriesContainer _timeSeries;

    /**
     * Creates the data set. The y values are the container's own values array when it holds
     * exactly the series, so changes to {@link #ydata} show in the container and the graph alike.
     *
     * @param timeSeries the series to draw
     */
    public TimeSeriesDataSet(TimeSeriesContainer timeSeries)
    {
        _timeSeries = timeSeries;
        int[] times = timeSeries.times == null ? new int[0] : timeSeries.times;
        double[] values = timeSeries.values == null ? new double[0] : timeSeries.values;
        int count = Math.min(times.length, values.length);
        if (timeSeries.numberValues > 0)
        {
            count = Math.min(count, timeSeries.numberValues);
        }
        xdata = new double[count];
        for (int i = 0; i < count; i++)
        {
            xdata[i] = times[i];
        }
        ydata = values.length == count ? values : Arrays.copyOf(values, count);
        yunits = timeSeries.units == null ? "" : timeSeries.units;
        if (timeSeries.fullName != null && !timeSeries.fullName.isEmpty())
        {
            setName(timeSeries.fullName);
        }
        else
        {
            setName((nonNull(timeSeries.location) + " " + nonNull(timeSeries.parameter)).trim());
        }
    }

    /**
     * Returns the series' parameter, the quantity on the vertical axis.
     *
     * @return the parameter, empty when unknown
     */
    @Override
    public String getYAxisName()
    {
        return nonNull(_timeSeries.parameter);
    }

    /**
     * Returns the series' data type (instantaneous, period average and so on) as its code.
     *
     * @return the code of the data type
     */
    public int getYAxisType()
    {
        return DssDataType.fromString(_timeSeries.type).value();
    }

    @Override
    boolean isTimeData()
    {
        return true;
    }

    @Override
    String defaultAxisLabel(boolean vertical)
    {
        if (!vertical)
        {
            return "";
        }
        // A name that ends with the units already, as a caller may give it, names them once.
        String name = getYAxisName();
        return yunits.isEmpty() || name.endsWith("(" + yunits + ")") ? name : name + " (" + yunits + ")";
    }

    /**
     * Turns a time value in minutes, as series hold them, into a date and time.
     *
     * @param minutes the time value
     * @return the date and time
     */
    static LocalDateTime toDateTime(double minutes)
    {
        if (epochOffset == null)
        {
            epochOffset = (long) new HecTime(new Date(0L), 0).value();
        }
        long epochMinutes = Math.round(minutes) - epochOffset;
        return LocalDateTime.ofEpochSecond(epochMinutes * 60L, 0, ZoneOffset.UTC);
    }

    private static String nonNull(String text)
    {
        return text == null ? "" : text;
    }
}
