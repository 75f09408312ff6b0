package hms.results;

import hms.model.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Where one run of an uncertainty analysis wrote the samples of one parameter: the run, the
 * target and, for a zone, its zone configuration, with one .dss record per element of the target.
 */
public class DssRecord
{
	private int run;
	private String targetName = "";
	private String zoneConfiguration = "";
	private Parameter<?> parameter;
	private final List<ParameterSampleRecord> entries = new ArrayList<>();

	/**
	 * @param run the run the samples are of
	 */
	public void setRun(int run)
	{
		this.run = run;
	}

	/**
	 * @param targetName the element or zone whose parameter was sampled
	 */
	public void setTargetName(String targetName)
	{
		this.targetName = targetName;
	}

	/**
	 * @param zoneConfiguration the zone configuration of a zone target
	 */
	public void setZoneConfiguration(String zoneConfiguration)
	{
		this.zoneConfiguration = zoneConfiguration;
	}

	/**
	 * @param parameter the sampled parameter
	 */
	public void setParameter(Parameter<?> parameter)
	{
		this.parameter = parameter;
	}

	/**
	 * Adds the record that holds the samples of one element.
	 *
	 * @param elementName the element
	 * @param parameter the sampled parameter
	 * @param dssFileName the .dss file of the record
	 * @param dssPathname the pathname of the record
	 */
	public void addEntry(String elementName, Parameter<?> parameter, String dssFileName, String dssPathname)
	{
		ParameterSampleRecord entry = new ParameterSampleRecord(null);
		entry.setInstance(run);
		entry.setTarget(elementName);
		entry.setParameter(parameter);
		entry.setDssFileName(dssFileName);
		entry.setDssPathname(dssPathname);
		entries.add(entry);
	}
}
