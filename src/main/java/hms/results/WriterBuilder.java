/*
 * Collects an output file name and builds the writer that suits it.
 */
package hms.results;

import hms.util.StringUtil;

public class WriterBuilder
{
	String fileName;

	public WriterBuilder setFileName(String fileName)
	{
		this.fileName = fileName;

		return this;
	}

	/**
	 * A null or blank name throws; a name ending in .h5 or .hdf gives an HdfFileWriter, and any
	 * other name throws with its extension in the message.
	 */
	public WriterBuilderBase build()
	{
		if (fileName == null || fileName.isBlank())
		{
			throw new IllegalArgumentException("fileName is required");
		}
		if (fileName.endsWith(".h5") || fileName.endsWith(".hdf"))
		{
			return new HdfFileWriter(this);
		}

		String ext = StringUtil.getFileExtension(fileName);
		throw new IllegalArgumentException("File type is not supported: " + ext);
	}
}
