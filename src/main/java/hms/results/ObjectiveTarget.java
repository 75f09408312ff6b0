package hms.results;

import hec.heclib.util.HecDouble;

/**
 * The stored outcome of a search at one objective target of an optimization trial: the element
 * and number of the target, its time window, the value the objective reached and the record
 * that holds the objective's evaluations.
 */
public class ObjectiveTarget
{
	/** The element the target is at. */
	final String name;
	/** The number of the target at its element. */
	final int index;
	private final String startDate;
	private final String endDate;
	private final HecDouble value;
	private final String units;
	private final String dssFileName;
	private final String pathname;

	/**
	 * @param name the element the target is at
	 * @param index the number of the target at its element
	 * @param startDate the start of the target's window, as the results file holds it
	 * @param endDate the end of the target's window, as the results file holds it
	 * @param value the value the objective reached
	 * @param units the units of the value
	 * @param dssFileName the .dss file of the objective's evaluations
	 * @param pathname the pathname of the objective's evaluations
	 */
	ObjectiveTarget(String name, int index, String startDate, String endDate, HecDouble value, String units,
			String dssFileName, String pathname)
	{
		this.name = name;
		this.index = index;
		this.startDate = startDate;
		this.endDate = endDate;
		this.value = value;
		this.units = units;
		this.dssFileName = dssFileName;
		this.pathname = pathname;
	}

	/**
	 * @return the start of the target's window, as the results file holds it
	 */
	public String getStartDate()
	{
		return startDate;
	}

	/**
	 * @return the end of the target's window, as the results file holds it
	 */
	public String getEndDate()
	{
		return endDate;
	}

	/**
	 * @return the value the objective reached
	 */
	public HecDouble getValue()
	{
		return value;
	}

	/**
	 * @return the units of the value
	 */
	public String getUnits()
	{
		return units;
	}
}
