/*
 * Base for result file writers: keeps the file name taken from a WriterBuilder and declares
 * writing a run's variables, writing bare variables and flushing; builder() starts the chain.
 */
package hms.results;

import hms.model.project.AbstractComputeRun;
import hms.model.data.SpatialVariable;

import java.util.Collection;

public abstract class WriterBuilderBase
{
	private String fileName;

	/**
	 * Package-private, so writers are made only within this package, as WriterBuilder.build does.
	 */
	WriterBuilderBase(WriterBuilder options)
	{
		fileName = options.fileName;
	}

	public abstract boolean write(AbstractComputeRun run, Collection<SpatialVariable> variables);
	public abstract boolean write(Collection<SpatialVariable> variables);

	public static WriterBuilder builder()
	{
		return new WriterBuilder();
	}

	protected String getFileName()
	{
		return fileName;
	}

	public abstract void flush();
}
