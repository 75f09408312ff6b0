package hms.timeseries.raster;

import hms.grid.flow.FloatArrays;
import hms.results.SpatialReader;
import hms.spatial.hdfwriter.SpatialResultsWriter;
import hms.util.NumberUtils;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.NavigableSet;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Pools the valid values of every cached record of one type. Min and max are taken from the last
 * pooled read and reused while the same type is asked for.
 */
public class AggregatedRasterSource implements SpatialReader, AutoCloseable
{

    private final SpatialResultsWriter cache;
    private static final Logger LOG = Logger.getLogger(AggregatedRasterSource.class.getName());

    private boolean computed = false;
    private SpatialVariableType computedType;
    private float minimum;
    private float maximum;

    public AggregatedRasterSource(String path)
    {

        this.cache = new SpatialResultsWriter(path, false);
    }

    @Override
    public float[] readValues(SpatialVariableType type)
    {

        List<SpatialVariable> records = findRecords(type);

        ArrayList<Float> values = new ArrayList<>();
        // Filtering and sorting run outside the lock, and only the shared ArrayList append is
        // synchronized. The record order is not fixed, so the pooled list is sorted again below.
        records.parallelStream().forEach(e ->
        {
            List<Float> recordValues = sortedValidValues(readRecordValues(e));
            synchronized (values)
            {
                values.addAll(recordValues);
            }
        });

        // the sorted result holds the extremes at its ends
        float[] result = FloatArrays.sorted(NumberUtils.toFloatArray(values));
        // If no record has a valid value, the result is empty and both extremes are 0.
        minimum = result.length > 0 ? result[0] : 0;
        maximum = result.length > 0 ? result[result.length - 1] : 0;
        computed = true;
        computedType = type;

        return result;
    }

    private List<Float> sortedValidValues(float[] floats)
    {

        // Zero and -Float.MAX_VALUE, the missing value, are dropped.
        return NumberUtils.toFloatList(floats).stream().filter(e -> e != 0 && e != -Float.MAX_VALUE).sorted().collect(Collectors.toList());
    }

    private float[] readRecordValues(SpatialVariable record)
    {
        NavigableSet<ZonedDateTime> times = cache.getTimeSteps(record);

        // Reads each record's whole span. An empty set of time steps makes first() throw
        // NoSuchElementException.
        return cache.readSeries(record, times.first(), times.last());
    }

    private List<SpatialVariable> findRecords(SpatialVariableType type)
    {
        return cache.getRecords().stream().filter(e -> e.getType().equals(type)).collect(Collectors.toList());
    }

    @Override
    public float readMin(SpatialVariableType type)
    {
        // The extremes are reused only while the requested type matches the type last read.
        if (!computed || !type.equals(computedType))
        {
            readValues(type);
        }
        return minimum;
    }

    @Override
    public float readMax(SpatialVariableType type)
    {
        if (!computed || !type.equals(computedType))
        {
            readValues(type);
        }
        return maximum;
    }

    @Override
    public void close() throws Exception
    {
        this.cache.close();
    }
}
