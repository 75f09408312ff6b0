/*
 * Writes spatial results to an HDF file through a SpatialResultsWriter opened on the builder's
 * file name: a run's variables are written directly, bare variables are queued, and flush closes
 * the delegate.
 */
package hms.results;

import hms.model.data.SpatialVariable;
import hms.model.project.AbstractComputeRun;
import hms.spatial.hdfwriter.SpatialResultsWriter;

import java.util.Collection;

public class HdfFileWriter extends WriterBuilderBase
{
	private SpatialResultsWriter delegate;

	public HdfFileWriter(WriterBuilder options)
	{
		super(options);

		delegate = new SpatialResultsWriter(getFileName(), false);
	}

	@Override
	public boolean write(AbstractComputeRun run, Collection<SpatialVariable> variables)
	{
		return delegate.write(run, variables);
	}

	@Override
	public boolean write(Collection<SpatialVariable> variables)
	{
		return delegate.queueWrite(variables);
	}

	@Override
	public void flush()
	{
		delegate.close();
	}
}
