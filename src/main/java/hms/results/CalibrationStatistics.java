package hms.results;

import hms.model.data.DataStore;
import hms.model.data.results.StatisticValue;
import hms.model.project.ComputeSpecification;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

/***
 * <p>
 * Class used by external wrappers, scripts, etc. to access calibration
 * related statistics, rather than going through the more complex
 * Results Manager interface.
 * </p>
 */
public class CalibrationStatistics
{
	// The HMS Logger
	private static final Logger logger = Logger.getLogger(CalibrationStatistics.class.getName());

	private final String elementName;
	/**
	 * Insertion order follows the CalibrationStatistic declaration order, because entries are
	 * added by iterating values().
	 */
	private final Map<CalibrationStatistic, StatisticValue> statistics = new LinkedHashMap<>();


	/*** Private constructor for static convenience functions */
	private CalibrationStatistics(String elementName)
	{
		this.elementName = elementName;
	}


	/***
	 * Factory function which provides a static constructor
	 * 
	 * @param elementResult
	 * @return CalibrationStatistics, or null if the result has no calibration statistics
	 */
	public static CalibrationStatistics fromElementResult(ResultData elementResult)
	{

		if (elementResult == null)
		{
			logger.warning("Null BasinElementResult");
			return null;
		}

		String elementName = elementResult.getName();

		CalibrationStatistics calStats = new CalibrationStatistics(elementName);

		// Only statistics the result actually has are stored. When none are found, null is
		// returned rather than an empty instance.
		for (CalibrationStatistic statType : CalibrationStatistic.values())
		{
			StatisticValue value = elementResult.getStatistic(statType.getKey());
			if (value != null)
			{
				calStats.statistics.put(statType, value);
			}
		}

		if (calStats.statistics.isEmpty())
		{
			logger.info(elementResult.getName() + " has no calibration statistics.");
			return null;
		}

		return calStats;
	}


	/***
	 * Factory function which provides a static constructor
	 * 
	 * @param elementName
	 * @return CalibrationStatistics
	 */
	public static CalibrationStatistics fromElementName(String elementName)
	{

		// A null or empty name returns null without logging.
		if (elementName == null || elementName.isEmpty())
		{
			return null;
		}

		ComputeSpecification computeSpec = DataStore.getComputeSpecification();
		if (computeSpec == null)
		{
			logger.warning("Compute Specification not selected.");
			return null;
		}

		ResultData results = computeSpec.getResultStore().findElement(elementName);
		if (results == null)
		{
			logger.warning("Element Result not found. Element Name: " + elementName);
			return null;
		}

		return fromElementResult(results);
	}


	/***
	 * Helper to directly look up the statistic enum based on its label
	 * 
	 * @param statLabel
	 * @return CalibrationStatistic
	 */
	public static CalibrationStatistic findStatisticType(String statLabel)
	{
		// The label match ignores case. The first match in declaration order wins, and null is
		// returned when nothing matches.
		return Arrays.asList(CalibrationStatistic.values()).stream()
			.filter(calStat -> calStat.getLabel().equalsIgnoreCase(statLabel)).findFirst().orElse(null);
	}


	/***
	 * Gets the value of a calibration statistic for this element.
	 * 
	 * @return The statistic value, or null if it is not available
	 */
	public StatisticValue getStatistic(CalibrationStatistic calStat)
	{
		// A statistic absent from this element logs a warning and returns null.
		StatisticValue value = statistics.getOrDefault(calStat, null);
		if (value == null)
		{
			logger.warning("Unable to get statistic for type: " + calStat.displayName);
			return null;
		}
		return value;
	}


	/***
	 * Get the unique list of calibration statistics names for the results of the
	 * current compute specification
	 * 
	 * @return List of unique calibration statistic names
	 */
	public static Set<String> getStatisticNames()
	{
		ComputeSpecification computeSpec = DataStore.getComputeSpecification();
		if (computeSpec == null)
		{
			logger.warning("Compute Specification not selected.");
			return new TreeSet<>();
		}
		List<ResultData> elementResults = computeSpec.getResultStore().getElementsCopy();
		// The TreeSet yields each label once, sorted, across all results of the current compute
		// specification.
		Set<String> statNames = new TreeSet<>();
		for (ResultData elementResult : elementResults)
		{
			for (CalibrationStatistic statType : CalibrationStatistic.values())
			{
				StatisticValue value = elementResult.getStatistic(statType.getKey());
				if (value != null)
				{
					statNames.add(statType.getLabel());
				}
			}
		}
		return statNames;
	}

}
