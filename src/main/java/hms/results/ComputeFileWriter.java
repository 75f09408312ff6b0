/*
 * Names and writes the HDF5 results file of a project's compute. The name comes from a prefix
 * picked by compute type, the project name and, for forecasts, the forecast name. The writer for
 * that path is created on the first write or flush and reused for all later ones, and deleteFile
 * removes the file from disk.
 */
package hms.results;

import hms.model.data.DataPaths;
import hms.model.data.SpatialVariable;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ComputeType;
import hms.model.project.ProjectBase;
import hms.util.StringUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComputeFileWriter
{
	private static final Logger log = Logger.getLogger(ComputeFileWriter.class.getName());

	private ProjectBase project;
	private WriterBuilderBase writer;

	public ComputeFileWriter(ProjectBase project, AbstractComputeRun run)
	{
		this.project = project;
		writer = null;
	}

	/**
	 * Built once from the full path; since the path carries the .h5 suffix, WriterBuilder returns
	 * an HdfFileWriter.
	 */
	private WriterBuilderBase getWriter()
	{
		if (writer == null)
		{
			writer = WriterBuilderBase.builder()
					.setFileName(getFilePath(true))
					.build();
		}

		return writer;
	}
	
	/**
	 * Example: a FORECAST compute of project Basin1 with forecast F2 gives FOR_Basin1_F2 plus the
	 * .h5 suffix, joined to the file directory when appendExtension is true; an unlisted compute
	 * type throws IllegalArgumentException.
	 */
	private String buildFilePath(String project, boolean appendExtension)
	{
		String name = "";
		
		ComputeType type = getProject().getComputeType();
		String prefix;
		
		switch (type)
		{
			case RUN:
				prefix = "RUN";
				break;
			case OPTIM_ANALYSIS:
			case TRIAL:
				prefix = "OPT";
				break;
			case DEPTH_AREA:
				prefix = "DAA";
				break;
			case MONTE_CARLO:
				prefix = "MCA";
				break;
			case FORECAST:
				prefix = "FOR";
				ProjectBase run = getProject();
				name = run.getForecast().getName();
				break;

			default:
				throw new IllegalArgumentException("Unknown compute type: " + type);
		}
		
		StringBuilder builder = new StringBuilder(prefix);
		
		// The name part is added only when non-empty, and only the FORECAST case sets it.
		builder.append("_" + project);
		if (name.length() > 0)
		{
			builder.append("_" + name);
		}
		
		String filePath = StringUtil.appendSuffix(builder.toString(), ".h5");
		
		if (appendExtension)
		{
			return StringUtil.joinPath(DataPaths.getFileDirectory(), filePath);
		}
		
		return filePath;
	}
	
	public String getFilePath(boolean includeExtension)
	{
		return buildFilePath(getFileName(), includeExtension);
	}
	
	public String getFileName()
	{
		return getProject().getName();
	}

	public ProjectBase getProject()
	{
		return project;
	}
	
	public void write(AbstractComputeRun run, Collection<SpatialVariable> variables)
	{
		getWriter().write(run, variables);
	}
	
	public void write(Collection<SpatialVariable> variables)
	{
		getWriter().write(variables);
	}

	public void flush()
	{
		getWriter().flush();
	}

	/**
	 * A missing file is skipped; a failed delete is logged as a warning and not thrown.
	 */
	public void deleteFile()
	{
		Path file = Paths.get(getFilePath(true));
		if (Files.exists(file))
		{
			try
			{
				Files.delete(file);
			} catch (IOException e)
			{
				log.log(Level.WARNING, e, e::getMessage);
			}
		}
	}

	/**
	 * Same as {@link #write(AbstractComputeRun, Collection)}: writes the spatial variables of one
	 * subbasin.
	 */
	public void writeSubbasin(AbstractComputeRun run, Collection<SpatialVariable> variables)
	{
		write(run, variables);
	}
}
