/*
 * Implements the method with no wind speed. Elements are NoWindElement, every value query yields
 * NaN, counts are zero, parameters are neither read nor written, and it matches any run
 * unconditionally.
 */
package hms.model.met.wind;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.Subbasin;
import hms.model.data.DataChangeSet;
import hms.model.met.Measure;
import hms.model.met.MetComponent;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.project.AbstractComputeRun;
import hms.util.DateTimes;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class NoWindSpeedController extends WindSpeedController
{

	/**
	 * @param model MeteorologicModel for this group
	 */
	public NoWindSpeedController(MeteorologicModel model)
	{
		super(model);
	}

	NoWindSpeedController(WindSpeedController group, MeteorologicModel model)
	{
		super(group, model);
	}

	@Override
	public WindSpeedMethod getMethod()
	{
		return WindSpeedMethod.NO_WIND;
	}

	@Override
	public int interpolateBasins(List<Subbasin> map, TimeStep tw)
	{
		return 0;
	}

	@Override
	public boolean isGridBased()
	{
		return false;
	}

	/**
	 * No date information is available for this controller, so this is always false.
	 */
	@Override
	public boolean isFinished()
	{
		// Overrides the base result, which is true because the base dispose returns false.
		return false;
	}

	@Override
	public WindComponent createElement(MetRecord parent)
	{
		WindComponent element = new NoWindElement(parent, getDepthCount());
		element.setLastModifiedTime(getLastModifiedTime());
		return element;
	}

	@Override
	public WindComponent copyElement(WindComponent element, MetRecord parent)
	{
		WindComponent newElement = new NoWindElement((NoWindElement)element, parent);
		// The copy takes its interval from the new parent record.
		newElement.setInterval(parent.getInterval());
		return newElement;
	}

	@Override
	public int sumElementCounts(List<? extends MetRecord> records)
	{
		return 0;
	}

	@Override
	public int countBasins(List<BasinElement> list)
	{
		return 0;
	}

	@Override
	public void applyRecords(List<? extends MetRecord> records, String alternativePath, Set<Measure> changedMeasures)
	{
	}

	@Override
	public double valueAt(SpatialElement basin, TimeStep tw)
	{
		// Float.NaN widens to a double NaN, so callers must test with Double.isNaN rather than ==.
		return Float.NaN;
	}

	@Override
	public double[] valuesAt(SpatialElement[] basins, TimeStep tw)
	{
		// One NaN per basin; zero basins give an empty array.
		double[] retVal = new double[basins.length];
		Arrays.fill(retVal, Float.NaN);
		return retVal;
	}

	@Override
	public double fallbackValue(SpatialElement basin)
	{
		return Float.NaN;
	}

	@Override
	public void collectItems(DataChangeSet e)
	{
	}

	@Override
	public void readParameters(List<ParameterLine> lines)
	{
	}

	@Override
	public synchronized int writeModifiedInfo2(PrintWriter writer)
	{
		return 0;
	}

	@Override
	public void setOrder(int i)
	{
		//do nothing
	}

	/**
	 * @return time value of the lastModifiedTime
	 */
	@Override
	public ZonedDateTime getLastModifiedTime()
	{
		// A fixed minimum, so this controller never reports a modification later than any other
		// time.
		return DateTimes.minDateTime;
	}

	@Override
	public boolean matches(AbstractComputeRun project, List<MetComponent> components)
	{
		// Unlike the base, no DSS records are checked, since none are read.
		return true;
	}

}
