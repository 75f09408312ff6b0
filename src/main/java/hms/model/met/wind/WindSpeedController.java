package hms.model.met.wind;

import hms.model.met.MetGroupMember;
import java.time.LocalDateTime;
import hms.model.data.grid.timing.TimeSeriesDataType;
import hms.model.data.grid.timing.GridTimeMode;
import hms.model.data.grid.DataType;
import hms.model.data.gage.GageType;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.basin.SubbasinCell;
import hms.model.basin.BasinElement;
import hms.model.data.DataChangeSet;
import hms.model.data.DssPathnameBuilder;
import hms.model.met.DewPointProvider;
import hms.model.met.Measure;
import hms.model.met.MetComponent;
import hms.model.met.MetDataField;
import hms.model.met.MetGroup;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.interp.GridInterpolator;
import hms.model.project.AbstractComputeRun;
import hms.util.DateTimes;
import hms.util.ParameterLine;
import hms.util.HecTimeConverter;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for the wind speed groups. createController picks the subclass from a WindSpeedMethod, and
 * copyController rebuilds one from an existing controller.
 */
public abstract class WindSpeedController extends MetGroup implements DewPointProvider
{
	private static final Logger LOG = Logger.getLogger(WindSpeedController.class.getName());

	WindSpeedController(MeteorologicModel model)
	{
		super(model);
	}

	WindSpeedController(WindSpeedController controller, MeteorologicModel model)
	{
		super(model);
		// Only the last modified time is carried over from the source controller.
		setLastModifiedTime(controller.getLastModifiedTime());
	}

	/**
	 * Static factory for WindSpeedController hierarchy.
	 *
	 * @param method wind speed method
	 * @param model Meteorologic Model
	 * @return Appropriate WindSpeedController
	 */
	public static WindSpeedController createController(WindSpeedMethod method, MeteorologicModel model)
	{
		WindSpeedController speedController = null;
		switch(method)
		{
			case GRID_WIND:
				speedController = new WindGridMet(model);
				break;
			case NO_WIND:
				speedController = new NoWindSpeedController(model);
				break;
			case GAGE_WIND:
				speedController = new GageWindMet(model);
				break;
			case INTERPOLATED_WIND:
				speedController = new InterpolatedWindSpeedController(model);
				break;
			// Any other method, such as UNDEFINED_WIND, is reported as error 20391 and replaced by
			// a no-wind controller, so this factory never returns null.
			default:
				speedController = new NoWindSpeedController(model);
				ErrorProcessor.notifyError(20391,
				                           new Object[]{method.toString()},
				                           ErrorLevel.ERROR,
				                           ErrorDestination.DISPLAYLIST);
		}

		return speedController;
	}

	/**
	 * Static factory for copying a controller without modification, for use in reset operations.
	 * 
	 * @param previousController The previous SpeedController used in the model object that is being reset
	 * @param model The model to attach the new controller to
	 */
	public static WindSpeedController copyController(WindSpeedController previousController, MeteorologicModel model)
	{
		WindSpeedMethod previousMethod = previousController.getMethod(); 
		WindSpeedController speedController = null;
		switch (previousMethod)
		{
			case GRID_WIND:
				// When the method is GRID_WIND the previous controller must be a WindGridMet, or
				// this cast throws.
				speedController = new WindGridMet((WindGridMet)previousController, model);
				break;
			case NO_WIND:
				speedController = new NoWindSpeedController(previousController, model);
				break;
			case GAGE_WIND:
				speedController = new GageWindMet(previousController, model);
				break;
			case INTERPOLATED_WIND:
				// The new controller builds its own GridInterpolator from this one.
				GridInterpolator gridInterpolationElement = ((InterpolatedWindSpeedController)previousController).getSource();
				speedController = new InterpolatedWindSpeedController(gridInterpolationElement, previousController, model);
				break;
			// Unlike createController, copying throws for UNDEFINED_WIND or any unknown method.
			default:
				throw new IllegalArgumentException("Unknown wind speed method" + previousMethod);
		}

		return speedController;
	}

	@Override
	public final Measure getDataSource()
	{
		return Measure.WIND_SPEED;
	}

	@Override
	public boolean dispose()
	{
		return false;
	}

	@Override
	public boolean isFinished()
	{
		// A controller counts as finished exactly when it is not deferred. Here that is always
		// true, because isDeferred returns false.
		return !dispose();
	}

	@Override
	public final Set<Measure> latestDataTime()
	{
		// The group's own measure is reported by getDataSource, not by this set.
		return Collections.emptySet();
	}

	/**
	 * @return the wind speed method
	 */
	public abstract WindSpeedMethod getMethod();

	public abstract WindComponent createElement(MetRecord record);

	public abstract WindComponent copyElement(WindComponent clone, MetRecord record);

	/**
	 * Computes the number of used elements for this group
	 *
	 * @param records
	 * @return number of used elements
	 */
	public int sumElementCounts(List<? extends MetRecord> records)
	{
		int count = 0;
		for(MetRecord record : records)
		{
			// Every record must have a wind speed element, because there is no null check here.
			count += record.getWindSpeedElement().getUsedCount();
		}
		return count;
	}

	public int countBasins(List<BasinElement> list)
	{
		// Counts one per basin in the list.
		return list.size();
	}

	public void prepareElements(List<? extends MetRecord> records)
	{
		for(MetRecord record: records)
		{
			record.getWindSpeedElement().prepare();
		}
	}

	public abstract void applyRecords(List<? extends MetRecord> records, String alternativePath, Set<Measure> changedMeasures);

	public int getDepthCount()
	{
		// The model's unit system is passed as the depth argument when elements are created.
		return getMetModel().getUnitSystem();
	}

	/**
	 * Gage/Grid implementation varies
	 *
	 * @param basin basin
	 * @param tw timestep
	 * @return wind speed at given basin and timestep
	 */
	public abstract double valueAt(SpatialElement basin, TimeStep tw);

	/**
	 * Gage/Grid implementation varies
	 *
	 * @param basins basins
	 * @param tw     time
	 * @return wind speeds at all the given basins at the given time step tw
	 */
	public abstract double[] valuesAt(SpatialElement[] basins, TimeStep tw);

	/**
	 * Returns the wind speed element belonging to this group with the given name.
	 *
	 * @param name name of Element to find
	 * @return element with the given name, or null if none were found
	 */
	WindComponent findElement(String name)
	{
		MetRecord model = getMetModel().findBasinModel(name);

		return model != null ? model.getWindSpeedElement() : null;
	}

	public double fallbackValue(SpatialElement basin)
	{
		// The same constant for every basin. NoWindSpeedController overrides it with NaN.
		return 10.0;
	}

	/**
	 * @param e changeitem event
	 */
	@Override
	public void collectItems2(DataChangeSet e)
	{
		for(MetComponent component : getMetModel().getComponents(Measure.WIND_SPEED))
		{
			component.collectItems2(e);
		}
	}

	/**
	 * @param records
	 * @return the last modified time of any of the group's elements
	 */
	@Override
	public ZonedDateTime computeTime(List<?> records)
	{
		// An empty list returns DateTimes.minDateTime. Otherwise the result is the latest DSS or
		// text modified time over all elements.
		ZonedDateTime latest = DateTimes.minDateTime;

		for(Iterator<?> recordIterator = records.iterator(); recordIterator.hasNext();)
		{
			try
			{
				WindComponent element = ((MetRecord)recordIterator.next()).getWindSpeedElement();

				ZonedDateTime elementDSSTime = element.getDssModifiedTime();
				if(latest.isBefore(elementDSSTime))
				{
					latest = elementDSSTime;
				}
				ZonedDateTime elementTextTime = element.getTextModifiedTime();
				if(latest.isBefore(elementTextTime))
				{
					latest = elementTextTime;
				}
			} catch(NullPointerException | ClassCastException e)
			{
				LOG.log(Level.WARNING, e, e::getMessage);
			}
		}

		return latest;
	}

	/**
	 * Checks that every DSS record needed by the components exists for the run window.
	 */
	@Override
	public boolean matches(AbstractComputeRun run, List<MetComponent> components)
	{
		int interval = run.getInterval();

		HecTime runStart = HecTimeConverter.localToHecTime(run.getStartTime());
		// The search window starts one interval after the run start and ends at the run end.
		runStart.addMinutes(interval);
		HecTime runEnd = HecTimeConverter.localToHecTime(run.getEndTime());

		String dssFilename = getMetModel().getDssPath();
		HecDataManager dssManager = new HecDataManager(dssFilename);
		DssPathnameBuilder dssPathBuilder = new DssPathnameBuilder(dssManager.getDssFileVersion());
		boolean matches = true;

		// An empty component list matches.
		for(MetComponent component : components)
		{
			// Each component must be a WindComponent. Only the A, B, C and F parts of
			// its pathname are reused, and the interval comes from the run.
			String modelPath = ((WindComponent)component).getManagedSeries().getPathname();
			DSSPathname pathname = new DSSPathname(modelPath);
			dssPathBuilder.setAPart(pathname.aPart());
			dssPathBuilder.setBPart(pathname.bPart());
			dssPathBuilder.setCPart(pathname.cPart());
			dssPathBuilder.setFPart(pathname.fPart());
			dssPathBuilder.setInterval(interval);

			for(String dssPath: dssPathBuilder.getPathnames(runStart, runEnd))
			{
				if(!dssManager.recordExists(dssPath))
				{
					matches = false;
					// The first missing record ends both loops.
					break;
				}
			}
			if(!matches) break;
		}
		dssManager.done();
		return matches;
	}

	public abstract void readParameters(List<ParameterLine> lines);

	public int writeModifiedInfo2(PrintWriter writer)
	{
		writer.println();
		// The method name header is written before the shared group info. The result is always 0.
		writer.println("Wind Speed Method Parameters: " + this.getMethod().toString());
		super.writeModifiedInfo(writer);

		return 0;
	}

	public String getParameterLabel()
	{
		return "";
	}

	public void setName(String name)
	{
	}

	private List<MetComponent> getSpeedComponents()
	{
		return getMetModel().getComponents(getDataSource());
	}

	@Override
	protected MetDataField[] interpolate3(SpatialElement[] basins, TimeStep tw)
	{
		return new MetDataField[] { new MetDataField(valuesAt(basins, tw), SubbasinCell::setWindSpeed) };
	}

	@Override
	public void touch()
	{
		// Components are touched only when the group is modified, and only after the base call.
		if(getItemCount())
		{
			super.touch();
			getSpeedComponents().forEach(MetComponent::touch);
		}
	}

	/**
	 * @return the model the method belongs to; see getModel
	 */
	public MeteorologicModel getMetModel()
	{
		return getModel();
	}

	/**
	 * Creates the controller of a method; see createController.
	 */
	public static WindSpeedController create(WindSpeedMethod method, MeteorologicModel model)
	{
		return createController(method, model);
	}

	/**
	 * @return the wind speed of an element for a step; see valueAt
	 */
	public double getValue(SpatialElement basin, TimeStep tw)
	{
		return valueAt(basin, tw);
	}

	/**
	 * Fills the wind components of the records for the present run; see applyRecords.
	 */
	public void updateFromBasins(List<? extends MetRecord> records, String alternativePath, Set<Measure> changedMeasures)
	{
		// The elements are prepared for the run, and take the records' window, before they are
		// filled.
		prepareElements(records);
		records.forEach(record -> record.getWindSpeedElement().setTimeWindow(record.getTimeWindow().getStart(),
				record.getTimeWindow().getEnd(), record.getTimeWindow().getInterval()));
		applyRecords(records, alternativePath, changedMeasures);
	}

	/**
	 * Reads the method's block of a meteorologic model file; see readParameters.
	 */
	public void loadParameters(List<ParameterLine> lines)
	{
		readParameters(lines);
	}

	/**
	 * Writes the method's block; see writeModifiedInfo2.
	 */
	public int writeReport(PrintWriter writer)
	{
		return writeModifiedInfo2(writer);
	}

	/**
	 * @return the basin elements' count; see countBasins
	 */
	public int countRecords(List<BasinElement> list)
	{
		return countBasins(list);
	}

	/**
	 * @return the errors found for the records; see sumElementCounts
	 */
	public int countOptionRecords(List<? extends MetRecord> records)
	{
		return sumElementCounts(records);
	}

	/**
	 * @return true when the wind speeds come from gages of the records
	 */
	public boolean isGageBased()
	{
		return false;
	}

	/**
	 * @return true when the wind speeds come from gridded data
	 */
	public boolean isGridBased()
	{
		return false;
	}

	/**
	 * @param order the order of the method's components; ignored by default
	 */
	public void setOrder(int order)
	{
		// No components are ordered.
	}

	/**
	 * @return the kind of gage the method reads
	 */
	public GageType getParamType()
	{
		return GageType.WINDSPEED;
	}

	/**
	 * @param records the records of a run, after their components are updated; nothing by default
	 */
	public void afterUpdate(List<? extends MetRecord> records)
	{
		// Nothing to finish.
	}

	/**
	 * @param event change set; see collectItems
	 */
	public void addListener(DataChangeSet event)
	{
		collectItems(event);
	}

	/** @return the name of the method's grid; none by default */
	public String getGridName()
	{
		return "";
	}

	/** @param name the name of the method's grid; see setName */
	public void setGridName(String name)
	{
		setName(name);
	}

	/** @return the name of the method's grid; see getGridName */
	public String getName()
	{
		return getGridName();
	}

	/** @return the kind of data the method reads */
	public DataType getDataType()
	{
		return DataType.WIND_SPEED;
	}

	/** @param mode how the method's grids are timed; ignored by methods without grids */
	public void setMode(GridTimeMode mode)
	{
		// No grid.
	}

	/** @return how the values of the method's grids are timed; none by default */
	public TimeSeriesDataType getSeriesType()
	{
		return TimeSeriesDataType.NONE;
	}

	/** @return the minutes the method's grids are shifted by; none by default */
	public int getTimeOffset()
	{
		return 0;
	}

	/** @return the start of the method's grids; null for methods without grids */
	public LocalDateTime getStartTime()
	{
		return null;
	}

	/** @return true for the gridded methods; see isGridBased */
	@Override
	public boolean getParent()
	{
		return isGridBased();
	}

	/** @return the present run; see getComputeRun */
	public AbstractComputeRun getRun()
	{
		return getComputeRun();
	}

	/** @param done false while lines are read; see setNotifying */
	public void setLoading(boolean done)
	{
		setNotifying(done);
	}

	/** @return the members of the group; see getVisible */
	public List<MetGroupMember> getChildren()
	{
		return getVisible();
	}

	/** Tells the members that the method's data changed; see notifyDataChanged. */
	public void notifyChanged()
	{
		notifyDataChanged();
	}

	/** Tells the members that the method's settings changed; see notifyDataChanged. */
	public void refreshObservers()
	{
		notifyDataChanged();
	}

	/** Drops the values cached for the last setting; see release. */
	public void clearStale()
	{
		release();
	}

	/** Releases cached data; nothing by default. */
	public void release()
	{
		// The base caches nothing.
	}
}
