/*
 * Reads per-variable values and their minimum and maximum from a spatial file whose reader is
 * chosen by extension.
 */
package hms.results;

import hms.model.data.SpatialVariableType;
import hms.timeseries.raster.AggregatedRasterSource;
import hms.timeseries.raster.RasterFileSource;

public interface SpatialReader extends AutoCloseable
{
	/**
	 * Names ending in .hdf or .h5 open an aggregated raster source, and .asc, .tif or .tiff a
	 * raster file source; matching is case-sensitive, and any other name throws
	 * IllegalStateException.
	 */
	static SpatialReader open(String fileName)
	{
		if (fileName.matches(".*\\.(hdf|h5)$"))
		{
			return new AggregatedRasterSource(fileName);
		}
		if (fileName.matches(".*\\.(asc|tif|tiff)"))
		{
			return new RasterFileSource(fileName);
		}

		throw new IllegalStateException("File type not supported");
	}

	float[] readValues(SpatialVariableType type);

	float readMin(SpatialVariableType type);

	float readMax(SpatialVariableType type);

	@Override
	void close() throws Exception;
}
