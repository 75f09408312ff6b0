/*
 * Reads one raster file through GDAL band 1 for its statistics and through GridFileReader for its
 * cell values. The constructor opens the dataset, reads the band's no-data value and computes
 * statistics, which readMin and readMax then only query. readValues reopens the file on each call
 * and returns the cells that differ from the no-data value, sorted.
 */
package hms.timeseries.raster;

import hms.grid.flow.FloatArrays;
import hms.grid.raster.GridFileReader;
import hms.results.SpatialReader;
import hms.model.data.SpatialVariableType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;

public class RasterFileSource implements SpatialReader, AutoCloseable
{

    private static final Logger LOG = Logger.getLogger(RasterFileSource.class.getName());
    private final Dataset dataset;
    private final Band band;
    private final Double noDataValue;
    private final String path;

    public RasterFileSource(String path)
    {
        this.path = path;
        this.dataset = gdal.Open(path);
        this.band = dataset.GetRasterBand(1);
        Double[] noData = new Double[]{Double.NaN};

        band.GetNoDataValue(noData);
        this.noDataValue = noData[0];
        // Passing false requests exact rather than approximate statistics.
        band.ComputeStatistics(false);
    }

    @Override
    public float[] readValues(SpatialVariableType type)
    {
        try
        {
            try (GridFileReader reader = GridFileReader.open(path))
            {
                float[] geoFloats = reader.readData();
                List<Float> values = new ArrayList<>();

                for (final float geoFloat : geoFloats)
                {

                    // The no-data value is narrowed to float before the comparison. Float.compare
                    // treats NaN as equal to NaN, so a NaN no-data value removes NaN cells, while
                    // a null one keeps every cell.
                    if (noDataValue == null || Float.compare(geoFloat, noDataValue.floatValue()) != 0)
                    {
                        values.add(geoFloat);
                    }
                }

                float[] floats = new float[values.size()];

                for (int i = 0; i < values.size(); i++)
                {
                    floats[i] = values.get(i);
                }

                return FloatArrays.sorted(floats);
            }
        } catch (IOException ex)
        {
            LOG.warning(ex.getMessage());
        }

        // Reached only after an IOException has been logged, so the caller gets an exception and
        // never a partial array.
        throw new IllegalStateException("Could not read: " + path);
    }

    @Override
    public float readMin(SpatialVariableType type)
    {
        Double[] min = new Double[]{Double.NaN};
        band.GetMinimum(min);
        return min[0].floatValue();
    }

    @Override
    public float readMax(SpatialVariableType type)
    {
        Double[] max = new Double[]{Double.NaN};
        band.GetMaximum(max);
        return max[0].floatValue();
    }

    @Override
    public void close() throws Exception
    {
        dataset.delete();
        band.delete();
    }
}
