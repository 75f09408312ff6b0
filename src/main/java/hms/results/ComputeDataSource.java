/*
 * Declares a store of spatial variable records that can be listed, written, read as a float series
 * between two UTC times, and closed.
 */
package hms.results;

import hms.model.data.SpatialVariable;

import java.time.ZonedDateTime;
import java.util.Collection;

public interface ComputeDataSource
{
	Collection<SpatialVariable> getRecords();
	boolean write(Collection<SpatialVariable> data);

	void close();

	float[] readSeries(SpatialVariable code, ZonedDateTime afterUtc, ZonedDateTime beforeUtc);
}
