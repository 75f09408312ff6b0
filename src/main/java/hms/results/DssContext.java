package hms.results;

import hms.model.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects, while an uncertainty analysis runs, where the samples of its parameters were written
 * in the .dss files.
 */
public class DssContext
{
	private final List<DssRecord> records = new ArrayList<>();

	/**
	 * @return a new, empty record, to be filled and then added
	 */
	public DssRecord createRecord()
	{
		return new DssRecord();
	}

	/**
	 * @param record a filled record
	 */
	public void addRecord(DssRecord record)
	{
		records.add(record);
	}

	/**
	 * Adds the record of a target that is a single element.
	 *
	 * @param run the run the samples are of
	 * @param targetName the element whose parameter was sampled
	 * @param parameter the sampled parameter
	 * @param dssFileName the .dss file of the record
	 * @param dssPathname the pathname of the record
	 */
	public void addRecord(int run, String targetName, Parameter<?> parameter, String dssFileName, String dssPathname)
	{
		DssRecord record = createRecord();
		record.setRun(run);
		record.setTargetName(targetName);
		record.setParameter(parameter);
		record.addEntry(targetName, parameter, dssFileName, dssPathname);
		addRecord(record);
	}
}
