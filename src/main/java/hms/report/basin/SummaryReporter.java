package hms.report.basin;

import hec.heclib.util.HecTime;

import hms.AppVersion;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.results.ElementStore;
import hms.results.ResultData;
import hms.summary.ProjectInfo;
import hms.summary.Report;
import hms.summary.Summary;
import hms.util.HecTimeConverter;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Objects;

/**
 * Builds {@link Report}s from a simulation run — a basin
 * summary tree plus per-element simulation results converted into
 * {@link Summary} models.
 */
public final class SummaryReporter
{

	private final String name;
	private final BasinModel basinManager;
	private final ElementStore elementStore;

	/**
	 * Constructs a new SummaryReporter.
	 *
	 * @param name		  				the name for the summary
	 * @param basinManager  			the basin manager model containing basin information
	 * @param elementStore  			the element store containing simulation results
	 * @throws NullPointerException 	if basinManager or elementStore is null
	 */
	public SummaryReporter(String name, BasinModel basinManager, ElementStore elementStore)
	{
		// name may be null. Only the other two arguments are checked.
		this.name = name;
		this.basinManager = Objects.requireNonNull(basinManager, "basinManager");
		this.elementStore = Objects.requireNonNull(elementStore, "simulationResults");
	}

	/**
	 * Returns the name/title of this summary report.
	 *
	 * @return the summary name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Builds one {@link Report} per basin element: {@link SummaryFactory}
	 * supplies the simulation-results {@link Summary}, and
	 * {@link BasinTreeBuilder#describeBasin} supplies the tree.
	 */
	public List<Report> buildReports()
	{
		// The window is converted once and shared by every element's series.
		final HecTime windowStart = toHecTime(elementStore.getWindowStart());
		final HecTime windowEnd = toHecTime(elementStore.getWindowEnd());
		// One report per basin element, in the basin's order. Elements without results still get a
		// report, with a null summary.
		return basinManager.getElementList().stream()
				.map(element -> toReport(element, windowStart, windowEnd))
				.toList();
	}

	private Report toReport(BasinElement element, HecTime windowStart, HecTime windowEnd)
	{
		ProjectInfo projectInfo = BasinTreeBuilder.describeBasin(element);
		ResultData result = elementStore.findElement(element.getName());
		// If there is no stored result under this element name, the summary is null instead of
		// failing.
		Summary summary = (result == null)
				? null
				: SummaryFactory.create(element, result, windowStart, windowEnd);
		return Report.builder()
				.withTitle(element.getName())
				.withProjectInfo(projectInfo)
				.withSummary(summary)
				.build();
	}

	private static HecTime toHecTime(LocalDateTime time)
	{
		if (time == null)
		{
			// A missing window time becomes a default-constructed HecTime, so callers never
			// receive null.
			return new HecTime();
		}
		// The LocalDateTime is read in the JVM's default zone, so the same window converts
		// differently on machines set to other zones.
		return HecTimeConverter.zonedToHecTime(time.atZone(ZoneId.systemDefault()));
	}

	/**
	 * Returns the run ID.
	 *
	 * @return the run ID
	 */
	public String getRunId()
	{
		return elementStore.getStoreName();
	}

	/**
	 * Returns the start time of the simulation run window.
	 *
	 * @return the run start time
	 */
	public LocalDateTime getStartTime()
	{
		return elementStore.getWindowStart();
	}

	/**
	 * Returns the end time of the simulation run window.
	 *
	 * @return the run end time
	 */
	public LocalDateTime getEndTime()
	{
		return elementStore.getWindowEnd();
	}

	/**
	 * Returns the run timestamp.
	 *
	 * @return the run timestamp
	 */
	public ZonedDateTime getZonedTime()
	{
		// This is the store's own zoned start time, not the window start that getStartTime
		// returns.
		return elementStore.getStartTime();
	}

	/**
	 * Returns the run title text.
	 *
	 * @return the run title
	 */
	public String getRunTitle()
	{
		return AppVersion.getVersionString(3);
	}
}
