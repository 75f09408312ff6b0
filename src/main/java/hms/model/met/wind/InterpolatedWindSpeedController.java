/*
 * Interpolates wind speed from the model's sources and then hands computation to one of two
 * delegates, picked in prepareElements by whether the records have grid cells. A GridInterpolator
 * does the interpolation, and the interpolated flag records whether its earlier results could be
 * reused. prepareElements must run before applyRecords, valueAt and valuesAt, because those
 * dereference the delegate without a null check. With grid cells, the grid delegate reads the
 * interpolated series back through getInterpolatedSeries.
 */
package hms.model.met.wind;

import hec.heclib.grid.GridInfo;

import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.data.DataChangeSet;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataReference;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridDataSet;
import hms.model.data.grid2.RecordLocation;
import hms.model.met.Measure;
import hms.model.met.MetComponent;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.interp.GridInterpolator;
import hms.model.met.interp.InterpolationTarget;
import hms.model.met.interp.InterpolationSettings;
import hms.model.met.interp.MetInterpolation;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * The controller which manages the interpolation of WindSpeed. This will
 * internally decide which wind speed controller to use, based on the specific
 * data at the time of calculations.
 *
 */
public class InterpolatedWindSpeedController extends WindSpeedController implements MetInterpolation
{
	/**
	 * Interpolator for WINDSPEED gages; the copy constructor builds a new one from the previous
	 * controller's interpolator.
	 */
	private final GridInterpolator element;
	/**
	 * Named INTERPOLATED_WindSpeed, located in the model's DSS file at this controller's DSS path.
	 */
	private final DataReference interpolatedSeries;
	/**
	 * Null until prepareElements; setOrder and countBasins check for that, the value methods do
	 * not.
	 */
	private WindSpeedController delegate;
	/**
	 * Set by canReuse in prepareElements; while false, applyRecords reruns interpolation and
	 * matches reports false.
	 */
	private boolean interpolated = false;

	public InterpolatedWindSpeedController(MeteorologicModel model)
	{
		super(model);
		element = new GridInterpolator(GageType.WINDSPEED);
		interpolatedSeries = createInterpolatedSeries(RecordLocation.create(model.getDssPath(), getDssPath()));
	}

	InterpolatedWindSpeedController(GridInterpolator element, WindSpeedController group, MeteorologicModel model)
	{
		super(group, model);
		this.element = new GridInterpolator(element);
		interpolatedSeries = createInterpolatedSeries(RecordLocation.create(model.getDssPath(), getDssPath()));
	}

	@Override
	public void setOrder(int order)
	{
		// An order set before prepareElements creates the delegate is dropped, not kept for later.
		if(this.delegate != null)
		{
			this.delegate.setOrder(order);
		}
	}

	@Override
	public void collectItems(DataChangeSet e)
	{
		addSources(e);
	}

	@Override
	public void collectItems2(DataChangeSet e)
	{
		addSources(e);
		super.collectItems2(e);
	}

	/**
	 * Computes the number of used elements for this group
	 *
	 * @param records
	 * @return number of used elements
	 */
	@Override
	public int sumElementCounts(List<? extends MetRecord> records)
	{
		int sumElements = super.sumElementCounts(records);
		// Adds the number returned by validateInputs for the records to the base count of used
		// elements.
		int sumColumns = validateInputs(getMetModel(), records);

		return sumElements + sumColumns;
	}

	@Override
	public boolean isGridBased()
	{
		return false;
	}

	@Override
	public GridInterpolator getSource()
	{
		return element;
	}

	@Override
	public GageType getUnitsType()
	{
		return GageType.WINDSPEED;
	}

	@Override
	public SeriesType getVariable()
	{
		return SeriesType.WIND_SPEED;
	}

	@Override
	public WindSpeedMethod getMethod()
	{
		return WindSpeedMethod.INTERPOLATED_WIND;
	}

	@Override
	public WindComponent createElement(MetRecord parent)
	{
		WindComponent element = new InterpolatedWind(parent, getDepthCount());
		element.setLastModifiedTime(getLastModifiedTime());
		return element;
	}

	@Override
	public WindComponent copyElement(WindComponent clone, MetRecord parent)
	{
		return new InterpolatedWind(clone, parent);
	}

	@Override
	public void applyRecords(List<? extends MetRecord> records, String alternativePath, Set<Measure> changedMeasures)
	{
		ZonedDateTime runtime = getProject().getSimStart();
		if(runtime != null && runtime.isAfter(computeLastModifiedTime(records)))
		{
			return;
		}
		// Interpolation runs only when prepareElements found the earlier results not reusable.
		if(!interpolated)
		{
			element.interpolate(getProject());
		}
		// The delegate fills records only when consumeNotify returns false.
		if(!getProject().consumeNotify())
		{
			delegate.applyRecords(records, alternativePath, changedMeasures);
		}
	}

	@Override
	public double valueAt(SpatialElement basin, TimeStep tw)
	{
		return delegate.valueAt(basin, tw);
	}

	@Override
	public double[] valuesAt(SpatialElement[] basins, TimeStep tw)
	{
		return delegate.valuesAt(basins, tw);
	}

	@Override
	public void readParameters(List<ParameterLine> sellines)
	{
		// The shared properties are applied first. The interpolation settings are then parsed from
		// the same lines, registered as an entry and stamped with this controller's last-modified
		// time.
		applyProperties(sellines);
		InterpolationSettings sourceSettings = InterpolationSettings.parse(sellines);
		addEntry(sourceSettings);
		sourceSettings.setLastModifiedTime(getLastModifiedTime());
		Iterator<ParameterLine> it = sellines.iterator();
		while(it.hasNext())
		{
			ParameterLine pln = it.next();
			if(!pln.done)
			{
				// Every unconsumed line keyed End, in any case, is marked done, closing the
				// method's block.
				if(pln.key.equalsIgnoreCase("End"))
				{
					pln.done = true;
				}
			}
		}
	}

	@Override
	public int writeModifiedInfo2(PrintWriter w)
	{
		super.writeModifiedInfo2(w);
		int rv = 0;
		// The result is the settings' write count; the base method's output is written but its
		// result is not returned.
		rv = getSettings().write(w);
		w.println("End:");
		return rv;
	}

	@Override
	public boolean matches(AbstractComputeRun project, List<MetComponent> components)
	{
		// Even when every DSS record exists, the controller does not match until its interpolation
		// results are reusable.
		return super.matches(project, components) && this.interpolated;
	}

	@Override
	public int countBasins(List<BasinElement> list)
	{
		// Counts the interpolator's steps for the run, plus the delegate's basin count once a
		// delegate exists.
		int basinCount = element.countSteps(getProject());
		if(this.delegate != null)
		{
			basinCount += this.delegate.countBasins(list);
		}
		return basinCount;
	}

	@Override
	public void prepareElements(List<? extends MetRecord> records)
	{
		// The order matters. The delegate is chosen first, then each wind element rebuilds with
		// the same grid-cell flag, and only then does canReuse judge the prepared targets. Last,
		// the base prepare call runs on each element.
		boolean hasCells = MetInterpolation.hasGridCells(records);
		this.createDelegate(hasCells);
		markInterpolated(records, hasCells);
		interpolated = element.canReuse(records,
		                                getMetModel(),
		                                getDssPath(),
		                                getProject(),
		                                createSeries((List<MetRecord>) records, (Function<MetRecord, InterpolationTarget>) record -> (InterpolationTarget) record.getWindSpeedElement()));
		if(!interpolated)
		{
			// When results cannot be reused, a copy of the current settings is registered as a new
			// entry.
			addEntry(getSettings().copy());
		}

		super.prepareElements(records);
	}

	private void markInterpolated(List<? extends MetRecord> records, boolean hasCells)
	{
		for(MetRecord model : records)
		{
			WindComponent wrapper = model.getWindSpeedElement();
			if(wrapper instanceof InterpolatedWind)
			{
				((InterpolatedWind)wrapper).rebuildDelegate(hasCells);
			}
			else
			{
				// Any record whose wind element is not an InterpolatedWind aborts preparation.
				throw new IllegalStateException("ElementWindSpeed in InterpolatedWindSpeedController type "
				                                + wrapper.getClass().getName() + " is not InterpolatedWindSpeed");
			}
		}
	}

	@Override
	public GridInfo getGridInfo()
	{
		// The interpolator's grid info is preferred; if it is null, the delegate's is used, which
		// requires prepareElements to have run.
		GridInfo rv = element.getGridInfo();
		if(rv == null)
		{
			rv = this.delegate.getGridInfo();
		}
		return rv;
	}

	private void createDelegate(boolean hasCells)
	{
		if(hasCells)
		{
			delegate = new GridInterpolatedWindSpeed(this, getMetModel());
		}
		else
		{
			delegate = new GageInterpolatedWindSpeed(getMetModel());
		}
	}

	private static DataReference createInterpolatedSeries(RecordLocation dataSource)
	{
		DataReference retVal = DataReference.create("INTERPOLATED_WindSpeed", DataType.WIND_SPEED);
		retVal.setDataSource(dataSource);
		return retVal;
	}

	public GridDataSet getInterpolatedSeries()
	{
		return interpolatedSeries.getGridData();
	}

	@Override
	public void dispose3()
	{
		if(element != null)
		{
			// Discards the values the interpolator holds.
			element.clearValues();
		}
	}

}
