package hms.model.met.depthArea;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterLimits;
import hms.ParameterValue;
import hms.model.SpatialElement;
import hms.model.ModelException;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.SubbasinCell;
import hms.model.basin.BasinElement;
import hms.model.basin.Subbasin;
import hms.model.basin.SubbasinPrecip;
import hms.model.data.DataChangeSet;
import hms.model.data.DataStore;
import hms.model.data.DssPathnameBuilder;
import hms.model.data.PrecipGageGroup;
import hms.model.data.gage.GageManager;
import hms.model.met.Measure;
import hms.model.met.MetComponent;
import hms.model.met.MetGroup;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ElementType;
import hms.util.HecTimeConverter;
import hms.util.DateTimes;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for the precipitation methods of a met model. It builds a method from its type, checks
 * whether DSS output already exists for a run, and fills subbasin precipitation each time step.
 * Gridded methods compute from per-component values, and the other methods copy the value of the
 * subbasin's station.
 */
abstract public class PrecipitationMethod extends MetGroup
{
	private static final Logger logger = Logger.getLogger(PrecipitationMethod.class.getName());
	protected GageManager dataStore;
	@Deprecated
	protected double scaleFactor;
	protected boolean flagged = false;

	PrecipitationMethod(MeteorologicModel parent)
	{
		super(parent);
		// Both constructors take the shared gage manager from DataStore rather than from a copy;
		// setDataStore can replace it later.
		dataStore = DataStore.getGageManager();
		scaleFactor = 1.0d;
	}

	PrecipitationMethod(PrecipitationMethod copy, MeteorologicModel parent)
	{
		super(parent);
		dataStore = DataStore.getGageManager();
		// Copies the scale factor and last-modified time from the source; the gage manager is not
		// taken from the source.
		scaleFactor = copy.scaleFactor;
		setLastModifiedTime(copy.getLastModifiedTime());
	}

	/**
	 * HYPOTHETICAL_STORM and SCS_STORM both build a HypotheticalStorm, and the gage-based methods
	 * receive the parent's gage data. UNDEFINED_PRECIP and any other unlisted type yield a
	 * NoPrecipModel after an error is posted, so the caller always gets a method back.
	 */
	public static PrecipitationMethod create(PrecipMethodType method, MeteorologicModel parent)
	{
		switch (method)
		{
		case FREQ_HYPOTHETICAL:
			return new FreqHypotheticalPrecip(parent);
		case HMR_52:
			return new Hmr52Precip(parent);
		case HYPOTHETICAL_STORM:
		case SCS_STORM:
			return new HypotheticalStorm(parent);
		case STANDARD_PROJECT:
			return new StandardProjectPrecip(parent);
		case SPECIFIED_AVERAGE:
			return new SpecifiedAveragePrecip(parent, parent.getGageData());
		case WEIGHTED_GAGES:
			return new WeightedGagesPrecip(parent, parent.getGageData());
		case INVERSE_DISTANCE:
			return new InverseDistancePrecip(parent, parent.getGageData());
		case GRIDDED_PRECIP:
			return new GriddedPrecip(parent);
		case METSIM_PRECIP:
			return new MetSimPrecip(parent);
		case INTERPOLATED:
			return new InterpolatedPrecip(parent);
		case NONE_PRECIP:
			return new NoPrecipModel(parent);
		default:
			PrecipitationMethod method2 = new NoPrecipModel(parent);
			ErrorProcessor.notifyError(20374, new Object[] { method.toString() }, ErrorLevel.ERROR,
															ErrorDestination.DISPLAYLIST);
			return method2;
		}
	}

	/**
	 * The casts require the source's class to match what its getMethod reports, otherwise a
	 * ClassCastException is thrown. Unlike create, an unlisted type throws here instead of
	 * falling back.
	 */
	public static PrecipitationMethod copy(PrecipitationMethod copy, MeteorologicModel parent)
	{
		PrecipMethodType method = copy.getMethod();
		switch (method)
		{
		case FREQ_HYPOTHETICAL:
			return new FreqHypotheticalPrecip((FreqHypotheticalPrecip) copy, parent);
		case HMR_52:
			return new Hmr52Precip((Hmr52Precip) copy, parent);
		case HYPOTHETICAL_STORM:
			return new HypotheticalStorm((HypotheticalStorm) copy, parent);
		case SCS_STORM:
			return new HypotheticalStorm((ScsStorm) copy, parent);
		case STANDARD_PROJECT:
			return new StandardProjectPrecip((StandardProjectPrecip) copy, parent);
		case SPECIFIED_AVERAGE:
			return new SpecifiedAveragePrecip((SpecifiedAveragePrecip) copy, parent, parent.getGageData());
		case WEIGHTED_GAGES:
			return new WeightedGagesPrecip((WeightedGagesPrecip) copy, parent.getGageData(), parent);
		case INVERSE_DISTANCE:
			return new InverseDistancePrecip((InverseDistancePrecip) copy, parent.getGageData(), parent);
		case GRIDDED_PRECIP:
			return new GriddedPrecip((GriddedPrecip) copy, parent);
		case METSIM_PRECIP:
			return new MetSimPrecip((MetSimPrecip) copy, parent);
		case INTERPOLATED:
			return new InterpolatedPrecip(((InterpolatedPrecip) copy).getInterpolation(), copy, parent);
		case NONE_PRECIP:
			return new NoPrecipModel(parent);
		case UNDEFINED_PRECIP:
			return new NoPrecipModel(parent);
		default:
			throw new IllegalArgumentException("Unknown precipitation method: " + method);
		}
	}

	@Override
	public void dispose3()
	{
		super.dispose3();
		// After this, any use of dataStore sees null.
		dataStore = null;
	}

	@Override
	public final Measure getDataSource()
	{
		return Measure.PRECIPITATION;
	}

	@Override
	public final Set<Measure> latestDataTime()
	{
		return Collections.emptySet();
	}

	/**
	 * Here dispose() means "the method type is gridded"; isFinished and interpolateBasins rely on
	 * that meaning.
	 */
	@Override
	public boolean dispose()
	{
		return getMethod().isGridded();
	}

	@Override
	public boolean isFinished()
	{
		return !dispose();
	}

	/**
	 * True only if every DSS record of every component's series exists for the run window,
	 * stopping at the first missing one. An empty component list gives true.
	 */
	@Override
	public boolean matches(AbstractComputeRun wdslink, List<MetComponent> comps)
	{
		int interval = wdslink.getInterval();
		java.time.LocalDateTime javastartTime = wdslink.getStartTime();
		HecTime thecurrentTime = HecTimeConverter.localToHecTime(javastartTime);
		// The window passed to getPathnames begins one interval after the run start.
		thecurrentTime.addMinutes(interval);
		java.time.LocalDateTime javaendTime = wdslink.getEndTime();
		HecTime theendTime = HecTimeConverter.localToHecTime(javaendTime);
		boolean exists;
		DssPathnameBuilder pathBuilder;
		//check DSS to see if the records exist already
		String dssFilename = getModel().getDssPath();
		HecDataManager hecData = new HecDataManager(dssFilename);
		int iversion = hecData.getDssFileVersion();
		pathBuilder = new DssPathnameBuilder(iversion);
		exists = true;
		for (Iterator<MetComponent> itr = comps.iterator(); itr.hasNext();)
		{
			MetComponent metcomp = itr.next();
			// Every component must be a PrecipComputation, or a ClassCastException is thrown.
			PrecipComputation comp = (PrecipComputation) metcomp;
			String dsspathname = comp.getTimeSeries().getPathname();
			DSSPathname dsspath = new DSSPathname(dsspathname);
			// The A, B, C and F parts come from the series' own pathname; the time window and
			// interval supply the rest.
			pathBuilder.setAPart(dsspath.aPart());
			pathBuilder.setBPart(dsspath.bPart());
			pathBuilder.setCPart(dsspath.cPart());
			pathBuilder.setFPart(dsspath.fPart());
			pathBuilder.setInterval(interval);
			String[] paths = pathBuilder.getPathnames(thecurrentTime, theendTime);
			for (String path : paths)
			{
				if (!hecData.recordExists(path))
				{
					exists = false;
					break;
				}
			}
			if (!exists)
			{
				break;
			}
		}
		hecData.done();
		return exists;
	}

	public int getGageCount()
	{
		return getModel().getUnitSystem();
	}

	/**
	 * touch() runs first, touching station components when active.
	 */
	protected void executeSteps()
	{
		touch();

		// Members that are not PrecipSteps are logged and skipped, so one bad member does not stop
		// the rest.
		for (Iterator<?> steps = getVisible().iterator(); steps.hasNext();)
		{
			try
			{
				((PrecipStep) steps.next()).execute();
			}
			catch (ClassCastException e)
			{
				logger.log(Level.WARNING, e, e::getMessage);
			}

		}
	}

	public void setTimeStep(int increment)
	{

	}

	public void setDataStore(GageManager store)
	{
		dataStore = store;
	}

	abstract public PrecipMethodType getMethod();

	public String getMethodName()
	{
		return getMethod().toString();
	}

	public List<MetStation> getStations()
	{
		return getModel().listSubbasins();
	}

	/**
	 * @return list of precip series
	 */
	public List<MetComponent> getGageSeries()
	{
		return getModel().getPrecipSeries();
	}

	/**
	 * Count subbasins in elems. If elems is null, return count of stations.
	 * @param elems
	 * @return number of basins
	 */
	public int countSubbasins(List<BasinElement> elems)
	{
		// An empty list counts 0; only null falls back to the station count.
		if (elems != null)
		{
			int count = 0;

			for (BasinElement e : elems)
			{
				if (e.getElementType().equals(ElementType.SUBBASIN))
				{
					count++;
				}
			}
			return count;
		}
		else
		{
			return getStations().size();
		}
	}

	abstract public PrecipComputation createComputation(MetStation stat);

	// Sub-method specify copy with a new station
	abstract public PrecipComputation createComputationFrom(PrecipComputation from, MetStation station,
																 PrecipGageGroup parent);

	/**
	 * If the compute time is after the latest station time, return 0 (no error).
	 * Otherwise compute each station changed since then with the scale factor.
	 * @param stations
	 * @return 0 or the first nonzero result of a station
	 */
	public int findFirstError(List<MetStation> stations, String stormType ) {
		int returnval = 0;
		ZonedDateTime met_time = getProject().getSimStart();

		// If the compute time is later than every station's last modification, nothing is
		// recomputed. A null compute time forces every station to compute, and so does a station
		// without depths, as in the fresh copy of the met model that a forecast computes.
		if (met_time!=null && met_time.isAfter(computeLastModifiedTime(stations))
				&& stations.stream().allMatch(station -> station.getComputation().getDepths() != null)) return 0;

		List<MetStation> stationTemp = new ArrayList<MetStation>();
		for (MetStation station:stations)
		{
			// The one-element list lets computeLastModifiedTime judge each station on its own.
			stationTemp.clear();
			stationTemp.add(station);
			if (met_time!=null && met_time.isAfter(computeLastModifiedTime(stationTemp))
					&& station.getComputation().getDepths() != null) continue;

			int retVal = station.getComputation().compute(scaleFactor);
			// The first nonzero station result stops the loop, and later stations are not
			// computed.
			if (retVal!=0) return retVal;
			Thread.yield();
		}
		setGeneratedTime(ZonedDateTime.now());
		return returnval;
	}

	/**
	 * Returns the latest parameter or data time of the computations of the given stations.
	 */
	@Override
	public ZonedDateTime computeTime(List<?> comps)
	{
		// Starts at the earliest date so any real time replaces it. An empty list, or one where
		// every entry fails, returns minDateTime.
		ZonedDateTime max_rain_w_time = DateTimes.minDateTime;

		for (Iterator<?> metcom = comps.iterator(); metcom.hasNext();)
		{
			// A null computation or time, or an entry that is not a MetStation, is logged and
			// skipped, and the maximum found so far is kept.
			try
			{
				MetStation met = (MetStation) metcom.next();
				PrecipComputation comp = met.getComputation();
				ZonedDateTime wtime = comp.getParameterTime();
				if (max_rain_w_time.isBefore(wtime))
				{
					max_rain_w_time = wtime;
				}

				ZonedDateTime rtime = comp.getDataTime();
				if( max_rain_w_time.isBefore(rtime))
				{
					max_rain_w_time = rtime;
				}
			}
			catch (NullPointerException | ClassCastException e)
			{
				logger.log(Level.WARNING, e, e::getMessage);
			}

		}
		return max_rain_w_time;
	}

	/**
	 * Passes the change in the model data on to every precip series.
	 *
	 * @param hmsEvent  the model data change
	 */
	@Override
	public void collectItems2(DataChangeSet hmsEvent)
	{
		// The raw cast assumes every precip series is a PrecipComputation; any other type fails
		// with ClassCastException when reached.
		for (PrecipComputation comp : (List<PrecipComputation>) (List) getModel().getPrecipSeries())
		{
			comp.handleChange(hmsEvent);
		}
	}

	/**
	 * Totals getCount() over the stations' computations; an empty list gives 0.
	 */
	public int sumCounts(List<MetStation> metcomps)
	{
		int sum = 0;

		for (Iterator<MetStation> metcom = metcomps.iterator(); metcom.hasNext();)
		{
			MetStation comp = metcom.next();
			int count = comp.getComputation().getCount();
			sum += count;
		}

		return sum;
	}


	/** Resets the precipitation computation of every station.
	 * @param comps
     */
	public void resetAll(List<MetStation> comps)
	{
		for (Iterator<MetStation> metcom = comps.iterator(); metcom.hasNext();)
		{
			MetStation comp = metcom.next();
			comp.getComputation().reset();
		}
	}

	/**
	 * Validate stations -specific.
	 * @param stations
	 * @return 0
	 */
	public int validateStations(List<MetStation> stations)
	{
		return 0;
	}

	/**
	 * Clears the flag.
	 * @param out
	 * @return 0
	 */
	public int writeReport(PrintWriter out)
	{
		this.setFlagged(false);
		return 0;
	}

	/**
	 * Set the subbasin precipitation values.
	 * @param basins
	 * @param iterator
	 */
	@Override
	public int interpolateBasins(List<Subbasin> basins, TimeStep iterator)
	{
		// Inactive subbasins are skipped. The first nonzero result from computeBasinPrecip is
		// returned at once, and the remaining subbasins are not filled for this step.
		final boolean gridded = this.dispose();
		for (Iterator<Subbasin> bele = basins.iterator(); bele.hasNext();)
		{
			Subbasin subbasin = bele.next();
			
			if (!subbasin.isActive()) continue;
			if( gridded )
			{
				int retVal = this.computeBasinPrecip(subbasin, iterator );
				if( retVal != 0 )
				{
					return retVal;
				}
			}
			else
			{
				this.applyBasinPrecip(subbasin, iterator );
			}
		}
		return 0;
	}

	private void applyBasinPrecip(Subbasin basin, TimeStep step)
	{
		PrecipComputation comp = basin.getMetStation().getComputation();
		double flo = comp.getValue( step );
		// missing value
		if( flo == -3.4028234663852886E38 )
		{
			// The missing marker is matched exactly. Missing data ends the compute with an error
			// unless the model maps missing values to default, in which case zero is used.
			MeteorologicModel mg = getModel();
			if ( !mg.isMissingDataToDefault())
			{
				postMessage(21751,
						new Object[]{basin.getName(), step.toDisplayString()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException();
			}
			else
			{
				flo  = 0.0;
			}
		}
		// The methods give depths in the model's units; the subbasin computes in millimetres.
		else if (getUnitSystem() == 1)
		{
			flo *= 25.4;
		}
		basin.getPrecip().setValue(flo);
	}

	/**
	 * Compute basin precipitation for one time step after querying accessors.
	 *
	 * @param basin
	 * @param current_time
	 */
	public int computeBasinPrecip(Subbasin basin, TimeStep current_time)
	{
		SubbasinPrecip computable =  basin.getPrecip();

		// Returning early on an already computed step means a subbasin is filled at most once per
		// time step.
		if( computable.isComputed( current_time ) ) return 0;

		List<SubbasinCell> accessors = computable.getComponents();
		// With no components nothing is set, and the step is not marked computed.
		if (accessors.isEmpty()) return 0;

		final double area = basin.getArea().value();
		// Values come back in accessor order, so index ii pairs each value with its component.
		final double[] flows = getValues(accessors.stream().map(SubbasinCell::getElement).toArray(SpatialElement[]::new), current_time);
		int missing_count = 0;
		int reduced_count = 0;

		final boolean is_default = getModel().isMissingDataToDefault();
		double weighted = 0.0;
		double weights = 0.0;
		for (int ii = 0; ii < accessors.size(); ++ii)
		{
			double flo = flows[ii];
			if( StringUtil.isValid(flo))
			{
				// Negative values are clamped to zero and counted for one warning per step.
				if (flo < 0.0)
				{
					++reduced_count;
					flo = 0.0;
				}
				// Stores depth times basin area; for example, 0.2 with an area of 50 stores 10.
				accessors.get(ii).setValue(flo * area);
			}
			else
			{
				// Missing values store zero for now; the check below decides whether that is an
				// error.
				++missing_count;
				accessors.get(ii).setValue(0.0D);
			}
			weighted += accessors.get(ii).getValue() * accessors.get(ii).getWeight();
			weights += accessors.get(ii).getWeight();
		}
		// The subbasin computes on the mean depth of its cells weighted by their shares of its
		// area; like the methods' depths, it is in the model's units and the subbasin computes in
		// millimetres.
		final double depth = weights > 0.0 ? weighted / weights / area : 0.0;
		computable.setValue(getUnitSystem() == 1 ? depth * 25.4 : depth);

		if (missing_count > 0)
		{
			Object[] args = new Object[] { Integer.toString(missing_count), Integer.toString(accessors.size()),
					current_time.toDisplayString(), basin.getName() };
			// Without missing-to-default, any missing value throws before the step is marked
			// computed. With it, a warning is posted.
			if (!is_default)
			{
				postMessage(40516, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException();
			}
			else
			{
				postMessage(40503, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}
		if (reduced_count > 0)
		{
			postMessage(40514,
					new Object[] { Integer.toString(reduced_count), Integer.toString(accessors.size()),
							current_time.toDisplayString(), basin.getName() },
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		// Reached only when no exception occurred, after every component has been set.
		computable.setComputed( current_time );
		return 0;
	}

	public void onStart()
	{

	}

	public boolean accepts(ParameterValue pv)
	{
		return false;
	}

	public boolean isFlagged()
	{
		return flagged;
	}

	public void setFlagged(boolean flagged)
	{
		this.flagged = flagged;
	}

	/**
	 * Hook for station data needed before the first time step; nothing by default.
	 *
	 * @param altStorms
	 * @param timeStep
	 * @return 0
	 */
	public int computeDepths(List<MetStation> altStorms, TimeStep timeStep)
	{
		return 0;
	}

	@Override
	protected int setDoubleValue( Parameter<ParameterValue> param, HecDouble value) 
	{
		// An equal value with the same precision counts as no change: nothing is stored and
		// onItemChanged is not called.
		HecDouble v = param.getParameterValue().getHecDouble();
		if (v.precision() == value.precision() && v.equals(value))
		{
			return 0;
		}
		else
		{
			int precision = param.getParameterValue().setValue(value);
			onItemChanged(param);
			return precision;
		}
	}

	@Override
	protected int setStringValue( Parameter<?> param, String value)
	{
		try
		{
			// A false result from setString means no change, so no notification is sent; a number
			// format failure returns -3.
			if ( !param.setString( value))
			{
				return 0;
			}
		}
		catch (NumberFormatException nfe)
		{
			return -3;
		}
		onItemChanged( param);
		return 0;
	}

	@Override
	protected void onItemChanged( Parameter<?> item) 
	{
	}

	/** Not supported by default.
	 * @param param
	 * @return null
	 */
	@Override
	public ParameterValue getValue2(Parameter<?> param)
	{
		return null;
	}

	/**
	 * Not supported by default.
	 * @param param
	 * @param value
	 * @return 0
	 */
	public int assignString(Parameter<?> param, String value)
	{
		return 0;
	}

	/**
	 * Not supported by default.
	 * @param param
	 * @param v
	 * @return 0
	 */
	@Override
	public int checkValue(Parameter<?> param, HecDouble v)
	{
		return 0;
	}

	/**
	 * @param param a parameter of the method
	 * @return its current value; see getValue2
	 */
	public ParameterValue getParameterValue(Parameter<?> param)
	{
		return getValue2(param);
	}

	/**
	 * @param param a parameter of the method
	 * @param value its new value
	 * @return the number of changes; see checkValue
	 */
	public int setParameter(UncertaintyParameter param, HecDouble value)
	{
		return checkValue(param, value);
	}

	/**
	 * @param param a parameter of the method
	 * @param value its new value as text
	 * @return the number of changes; see assignString
	 */
	public int setValue(Parameter<?> param, String value)
	{
		return assignString(param, value);
	}

	/**
	 * The start of the window the gages are read over: the start of the run the model computes.
	 *
	 * @return the start, or null without a run
	 */
	public java.time.LocalDateTime getAllModels()
	{
		AbstractComputeRun run = getProject();
		return run == null ? null : run.getStartTime();
	}

	public ParameterLimits createResult(UncertaintyParameter adjust)
	{
		// getValue2 returns null by default, so without an override the editor wraps null.
		ParameterValue pv = getValue2(adjust);
		return  new ParameterLimits(pv);
	}

	/**
	 * Returns the value at the given time of the station matching the element's attribute.
	 * Posts an error and throws if there is no such station.
	 * @param ele  subbasin element
	 * @param hmsTime time step
	 * @return the data value for a single time step.
	 */
	public double getValue(SpatialElement ele, TimeStep hmsTime)
	{
		String stationName = ele.getAttribute().getName();
		PrecipComputation comp = this.findSeries( stationName );
		if (comp == null )
		{
			postMessage(24251, new Object[] { stationName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException();
		}
		return comp.getValue( hmsTime);

	}

	/**
	 * Returns the values at the given time for each element, in the given order.
	 * Posts an error and throws if a station is missing.
	 * @param eles
	 * @param hmsTime time
	 * @return the values in the given order.
	 */
	public double[] getValues(SpatialElement[] eles, TimeStep hmsTime)
	{
		double[] array = new double[eles.length];

		for (int ii = 0; ii < eles.length; ++ii)
		{
			String stationName = eles[ii].getAttribute().getName();
			PrecipComputation comp = findSeries(stationName );
			if (comp == null )
			{
				postMessage(24251, new Object[] { stationName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException();
			}
			array[ii] = comp.getValue( hmsTime);
		}
		return array;
	}

	/**
	 * Returns null when the parent model has no station with this name; callers post an error and
	 * throw.
	 */
	PrecipComputation findSeries(String attrib)
	{
		MetStation sta = getModel().findBasinModel(attrib) instanceof MetStation station ? station : null;
		if (sta != null)
		{
			return sta.getComputation();
		}
		else
		{
			return null;
		}
	}

	private List<MetComponent> getStationsForType()
	{
		MeteorologicModel met = getModel();

		// With no parent model an empty list is used, so touch reaches no component.
		return (met != null ? met.getComponents(getDataSource()) : Collections.emptyList());
	}
	@Override
	public void touch()
	{
		// Only an active method touches its station components.
		if (isActive())
		{
			super.touch();
			getStationsForType().forEach(MetComponent::touch);
		}
	}

	/**
	 * Copies, with the requested precision, the parameter of a method that has the given name.
	 * Names are matched ignoring case; an unknown name throws.
	 *
	 * @param parameters the parameters of the method
	 * @param name the name of the parameter
	 * @param decimals the precision of the copy
	 * @param type the method, for the message of an unknown name
	 * @return the copy
	 */
	protected static Parameter<?> copyParameter(List<Parameter<?>> parameters, String name, int decimals,
			PrecipMethodType type)
	{
		for (Parameter<?> parameter : parameters)
		{
			if (parameter.getName().equalsIgnoreCase(name))
			{
				Parameter<?> result = parameter.copy();
				result.setPrecision(decimals);
				return result;
			}
		}
		throw new IllegalArgumentException(name + " is not a valid parameter of " + type);
	}

	/**
	 * @return true for a hypothetical storm, which holds its depth and pattern itself; false here
	 */
	public boolean isStormMethod()
	{
		return false;
	}

	/**
	 * @return false: no method sets this flag by default
	 */
	@Override
	public boolean getParent()
	{
		return false;
	}

    public void configure(String comp_name, String attribute, String class2) 
	{
    }

	public void configureWith( String name, String class2 )
    {
        
    }

}
