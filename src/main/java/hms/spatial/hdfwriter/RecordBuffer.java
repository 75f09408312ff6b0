/*
 * Collects the float values of spatial records into fixed-size batches, one per description and
 * type pair, with a fill count kept in a parallel map under the same two keys. addRecord reports
 * when a batch is full. takeRecords then copies out the filled rows and resets the count, so later
 * adds overwrite the rows from index 0.
 */
package hms.spatial.hdfwriter;

import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RecordBuffer
{

    private Map<String, Map<SpatialVariableType, float[][]>> buffers= new HashMap<>();
    private Map<String, Map<SpatialVariableType, Integer>> counts = new HashMap<>();
    private int capacity = 500;

    public RecordBuffer(int capacity)
    {
        this.capacity = capacity;
    }

    public boolean addRecord(SpatialVariable record)
    {
        Map<SpatialVariableType, float[][]> typedBuffers = buffers.get(record.getDescription());
        if(typedBuffers == null)
        {
            typedBuffers = new HashMap<>();
            buffers.put(record.getDescription(), typedBuffers);
            counts.put(record.getDescription(), new HashMap<>());
        }

        float[][] buffer = typedBuffers.get(record.getType());
        if(buffer == null)
        {
            buffer = new float[capacity][];
            typedBuffers.put(record.getType(), buffer);
            counts.get(record.getDescription()).put(record.getType(), 0);
        }

        final int count = counts.get(record.getDescription()).get(record.getType());
        buffer[count] = record.getFloatValues();
        counts.get(record.getDescription()).put(record.getType(), count + 1);
        // The values are read before the record's cumulative state is reset.
        record.resetCumulative();

        // Returns true when the slot just written was the last one. With capacity 500, the 500th
        // add writes index 499 and returns true, and a further add before takeRecords would write
        // index 500 and throw.
        return count == (buffer.length - 1);
    }

    public float[][] takeRecords(SpatialVariable record)
    {

        float[][] buffer = Arrays.copyOf(buffers.get(record.getDescription()).get(record.getType()), counts.get(record.getDescription()).get(record.getType()));
        counts.get(record.getDescription()).put(record.getType(), 0);
        return buffer;
    }

    public long getRecordCount(SpatialVariable record)
    {
        return counts.get(record.getDescription()).get(record.getType());
    }

    public int getCapacity()
    {
        return capacity;
    }
}
