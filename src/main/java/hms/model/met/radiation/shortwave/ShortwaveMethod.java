package hms.model.met.radiation.shortwave;

import hms.model.data.DataChangeSet;
import hec.heclib.util.HecDouble;
import hms.model.Parameter;
import hms.ParameterValue;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.SubbasinCell;
import hms.model.data.DssPathnameBuilder;
import hms.model.met.MetComponent;
import hms.model.met.MetDataProvider;
import hms.model.met.Measure;
import hms.model.met.MetGroup;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetDataField;
import hms.model.met.MetRecord;
import hms.model.met.interp.GridInterpolator;
import hms.model.met.temperature.TemperatureMethod;
import hms.model.project.AbstractComputeRun;
import hms.geo.GridLookup;
import hms.model.project.TimeWindow;
import hms.util.ParameterLine;
import hms.util.HecTimeConverter;
import hms.util.DateTimes;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the shortwave radiation methods. It chooses the concrete class for each
 * ShortwaveMethodType, copies methods between models and holds the compute, validation and output
 * steps they share.
 */
public abstract class ShortwaveMethod extends MetGroup implements MetDataProvider
{
	private static final Logger LOG = Logger.getLogger(ShortwaveMethod.class.getName());

	
	/**
	 * Initializes a new instance of the {@link ShortwaveMethod}.
	 * 
	 * @param model the parent {@code MeteorologicModel}
	 */
	ShortwaveMethod(MeteorologicModel model)
	{
		super(model);
	}

	/** Text the user gives the method. */
	private String description = "";


	/**
	 * Only the description is carried over here. Each subclass's copy constructor copies its own
	 * settings.
	 */
	ShortwaveMethod(ShortwaveMethod originalMethod, MeteorologicModel model)
	{
		super(model);
		this.setDescription(originalMethod.getDescription());
	}
	
	
	/**
	 * Create a shortwave radiation component 
	 * 
	 * @param methodType the {@link ShortwaveMethodType} for the type of method to create
	 * @param model the {@link MeteorologicModel} that will contain the method
	 * @return the new {@link ShortwaveMethod} instance, or a {@link NoShortwave} if it could not be created. 
	 */
	public static ShortwaveMethod create(ShortwaveMethodType methodType, MeteorologicModel model)
	{
		ShortwaveMethod shortwave;
		// An unknown type falls back to NoShortwave and posts error 20377, so the caller always
		// gets a non-null method.
		switch (methodType)
		{
			case BRISTOW_CAMPBELL:
				shortwave = new BristowCampbellShortwave(model);
				break;
				
			case FAO_56_SORTWAVE:
				shortwave = new Fao56ShortwaveComponent(model);
				break;
				
			case GAGE_SHORTWAVE:
				shortwave = new GageShortwaveMethodFactory(model);
				break;
				
			case GRID_SHORTWAVE:
				shortwave = new GriddedMethod(model);
				break;
				
			case GRIDDED_BRISTOW_CAMPBELL:
				shortwave = new GriddedBristowCampbellShortwave(model);
				break;
				
			case GRIDDED_HARGREAVES:
				shortwave = new GriddedHargreavesMethod(model);
				break;
				
			case HARGREAVES:
				shortwave = new HargreavesMethod(model);
				break;
				
			case NO_SHORTWAVE:
				shortwave = new NoShortwave(model);
				break;
				
			case SHAPIRO_SHORTWAVE:
				shortwave  = new ShapiroShortwave(model);
				break;
				
			case INTERPOLATED_SHORTWAVE:
				shortwave = new InterpolatedShortwave(model);
				break;
				
			case REDUCED_SOLAR_CONSTANT:
				shortwave = new ReducedSolarConstantShortwave(model);
				break;
				
			default:
				shortwave = new NoShortwave(model);
				Object[] args = { methodType.toString() };
				ErrorProcessor.notifyError(20377, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				break;
		}
		
		return shortwave;
	}


	public static ShortwaveMethod copy(ShortwaveMethod original, MeteorologicModel copyTo)
	{
		ShortwaveMethod copy;
		
		ShortwaveMethodType methodType = original.getMethod();
		// Unlike create, an unknown type throws instead of falling back. Each cast relies on
		// getMethod matching the class of the original.
		switch (methodType)
		{
			case BRISTOW_CAMPBELL:
				copy = new BristowCampbellShortwave((BristowCampbellShortwave)original, copyTo);
				break;
				
			case FAO_56_SORTWAVE:
				copy = new Fao56ShortwaveComponent((Fao56ShortwaveComponent)original, copyTo);
				break;
				
			case GAGE_SHORTWAVE:
				copy = new GageShortwaveMethodFactory(original, copyTo);
				break;
				
			case GRID_SHORTWAVE:
				copy = new GriddedMethod((GriddedMethod)original, copyTo);
				break;
				
			case GRIDDED_BRISTOW_CAMPBELL:
				copy = new GriddedBristowCampbellShortwave((GriddedBristowCampbellShortwave)original, copyTo);
				break;
				
			case GRIDDED_HARGREAVES:
				copy = new GriddedHargreavesMethod((GriddedHargreavesMethod)original, copyTo);
				break;
				
			case HARGREAVES:
				copy = new HargreavesMethod((HargreavesMethod)original, copyTo);
				break;
				
			case NO_SHORTWAVE:
				copy = new NoShortwave(original, copyTo);
				break;
				
			case SHAPIRO_SHORTWAVE:
				copy  = new ShapiroShortwave((ShapiroShortwave)original, copyTo);
				break;
				
			case INTERPOLATED_SHORTWAVE:
				// The interpolator is taken from the original and passed to the copy.
				GridInterpolator interpolator = ((InterpolatedShortwave)original).getGridInterpolator();
				copy = new InterpolatedShortwave(interpolator, original, copyTo);
				break;
				
			case REDUCED_SOLAR_CONSTANT:
				copy = new ReducedSolarConstantShortwave((ReducedSolarConstantShortwave)original, copyTo);
				break;
				
			default:
				throw new IllegalArgumentException("Radiation method = " + methodType);
		}
		
		return copy;
	}
	
	
	@Override
	public final Measure getDataSource()
	{
		return Measure.SHORTWAVE_RADIATION;
	}

	
	@Override
	public boolean dispose()
	{
		// This returns the parent flag of the method type. isFinished is its inverse.
		return getMethod().getParent();
	}


	@Override
	public boolean getParent()
	{
		return getMethod().getParent();
	}


	/**
	 * @return true when the method reads its values from gages; false here
	 */
	public boolean isGageBased()
	{
		return false;
	}


	@Override
	public boolean isFinished()
	{
		return !dispose();
	}


	/**
	 * @return the description of the method
	 */
	public String getDescription()
	{
		return description;
	}


	/**
	 * @param text the description of the method
	 */
	public void setDescription(String text)
	{
		this.description = text == null ? "" : text;
	}


	/**
	 * @return true when the method computes from the air temperature
	 */
	public boolean isTemperatureRequired()
	{
		return latestDataTime().contains(Measure.AIR_TEMPERATURE);
	}


	/**
	 * Get the shortwave method enumeration
	 * 
	 * @return the {@link ShortwaveMethodType} for this method
	 */
	public abstract ShortwaveMethodType getMethod();
	
	

	/** 
	 * Assigns the list of elements to this shortwave radiation method
	 * 
	 * @param currentList the list of {@code MetRecord} from the parent
	 */
	public void assignTo(Collection<MetRecord> currentList)
	{
		// assign each element to this method
		for (MetRecord record :currentList)
			record.assignTo(this);
	}
	
	
	/**
	 * Creates an element for the this shortwave radiation methods
	 * 
	 * @param center the {@link MetRecord} for the element
	 * @return the new {@link ShortwaveRadiationBase} element
	 */
	public abstract ShortwaveRadiationBase createElement(MetRecord center);
	
	
	/**
	 * Creates an element for the this shortwave radiation methods
	 * 
	 * @param source the {@link ShortwaveRadiationBase} element to copy from
	 * @param center the {@link MetRecord} for the element
	 * @return the new {@link ShortwaveRadiationBase} element
	 */
	public abstract ShortwaveRadiationBase createElement(ShortwaveRadiationBase source, MetRecord center);
	

	/**
	 * Performs validation of this shortwave radiation
	 * method and all child components 
	 * 
	 * @param validate the {@link List} of components to validate
	 * @return the total number of validation errors
	 */
	public int validateAll(List<? extends MetRecord> validate)
	{
		// This is the total of the method-level error and every element's own error count.
		int totalErrors = 0;
		
		// Get the shortwave method so this does not have to be done more
		// than once
		Object[] args = { getMethod().getName() };

		// Ensure the temperature component is added to the project or else
		// the computation of the radiation will not be correct.
		if (isTemperatureRequired() && this.getModel().getTemperatureMethod().equals(TemperatureMethod.NO_TEMPERATURE))
		{
			postMessage(21901, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			totalErrors++;
		}

		// Ensure each basin element has what is needed to generate the shortwave
		// radiation.
		for (MetRecord component : validate)
			totalErrors += component.getShortwaveRadiation().getItemCount();
		
		return totalErrors;
	}
	
	
	/**
	 * The units of work the method adds to a run's progress for the elements; none here.
	 *
	 * @param l2e the basin elements of the run
	 * @return the units of work
	 */
	@SuppressWarnings("unused")
	public int countRecords(List<BasinElement> l2e)
	{
		int warnings = 0;
		return warnings;
	}


	/**
	 * @param records the records of the run
	 * @return the validation errors of the method and the records; see validateAll
	 */
	public int countWarnings(List<? extends MetRecord> records)
	{
		return validateAll(records);
	}
	

	/**
	 * Updates this radiation method when the configuration has changed.
	 * 
	 * @param currentList the list of elements to be updated
	 */
	public void updateAll(List<? extends MetRecord> currentList)
	{
		// Subclasses call this first, so every element is prepared before they apply their own
		// settings.
		for (MetRecord shortwave : currentList)
		{
			ShortwaveRadiationBase element = shortwave.getShortwaveRadiation();
			if (element == null)
				continue;
			// The element's series take the basin's unit system and the run's interval.
			element.initSeries();
			// The element's series are named after the record in the model's results file and
			// cover the record's window.
			element.storeValue(getModel().getDssPath(), shortwave.getName(), shortwave.getDssPath().fPart());
			TimeWindow window = shortwave.getTimeWindow();
			if (window != null && window.getStart() != null && window.getEnd() != null)
				element.fillSeries(window.getStart(), window.getEnd(), window.getInterval());
			element.prepare();
		}
	}
	
	
	/**
	 * Brings the records of a run to this method: a record that lacks an element gets one, and
	 * every element is then prepared with this method's settings and the record's output window.
	 *
	 * @param stations the records of the run
	 */
	@Override
	public void refreshBasins(List<MetStation> stations)
	{
		super.refreshBasins(stations);
		updateAll(stations);
	}


	/**
	 * Computes the records' radiation for a run; see processRecords.
	 *
	 * @param records the records of the run
	 * @param pathname the part of the records' output pathname
	 * @param updatedTypes the data types that were updated
	 */
	public void updateFromBasins(List<? extends MetRecord> records, String pathname, Set<Measure> updatedTypes)
	{
		// The records hold the run's window only from now on, so the elements are prepared again.
		updateAll(records);
		processRecords(records, pathname, updatedTypes);
	}


	/**
	 * Processes time series data for this shortwave radiation method with updates
	 * 
	 * @param centers the records to process
	 * @param pathname the {@link String} with the DSS pathname to the modified time series
	 * @param updatedTypes the data types that were updated
	 */
	public abstract void processRecords(List<? extends MetRecord> centers, String pathname, Set<Measure> updatedTypes);


	/**
	 * Gets the interval used by this shortwave method.
	 * 
	 * @return an interval value
	 */
	public int getIntervalMinutes()
	{
		return this.getModel().getTimeStepMinutes();
	}


	/**
	 * Computes the shortwave radiation for the given element at the given step
	 * 
	 * @param element the {@link SpatialElement} element
	 * @param step the time stamp
	 * @return the radiation for the time step
	 */
	public double computeRadiation(SpatialElement element, TimeStep step)
	{
		// Methods that compute only interval values give the same value here.
		return computeValue(element, step);
	}
	

	/**
	 * Computes the shortwave radiation for the given element at the given step
	 * 
	 * @param element the {@link SpatialElement} element
	 * @param step the time stamp
	 * @return the radiation for the time step
	 */
	public double computeValue(SpatialElement element, TimeStep step)
	{
		// The default value is NaN. Methods that produce interval values override this.
		return Double.NaN;
	}
	

	/**
	 * Computes the shortwave radiation for the given elements at the given step
	 * 
	 * @param elements the {@link SpatialElement} elements
	 * @param step the time stamp
	 * @return the radiation values for the time step for each element in the list
	 */
	public double[] computeValues(SpatialElement[] elements, TimeStep step)
	{
		// The array has one NaN per element. An empty input gives an empty array.
		double[] values = new double[elements.length];
		Arrays.fill(values, Double.NaN);
		return values;
	}

	
	/**
	 * @param element the element
	 * @param step the time step
	 * @return the radiation of the step; see computeValue
	 */
	public double getValue(SpatialElement element, TimeStep step)
	{
		return computeValue(element, step);
	}


	/**
	 * Sets the time step of the method's computation. The elements take their interval from
	 * getIntervalMinutes when they are created, so nothing is kept here.
	 *
	 * @param minutes the time step, in minutes
	 */
	public void setTimeStep(int minutes)
	{
		// no time step is kept
	}


	/**
	 * @return true when the method computes from parameters of its own; false here
	 */
	public boolean isSupported()
	{
		return false;
	}


	/**
	 * Called when a parameter of the method changed, for example an angle it holds; nothing here.
	 */
	public void onParametersChanged()
	{
		// no parameters here
	}


	/**
	 * Called by an angle of the method when its value changed; see onParametersChanged.
	 */
	public void angleChanged()
	{
		onParametersChanged();
	}


	/**
	 * @return the look-up of the grid points of the model's elements
	 */
	protected GridLookup getGridLookup()
	{
		return new GridLookup();
	}


	/**
	 * Writes the method's block; see writeSummary.
	 *
	 * @param writer the writer
	 * @return zero on success
	 */
	public int writeReport(PrintWriter writer)
	{
		return writeSummary(writer);
	}


	ShortwaveRadiationBase findElement(String basinId)
	{
		// This returns null when the model has no record for the id.
		MetRecord component = this.getModel().findBasinModel(basinId);
		if (component != null)
			return component.getShortwaveRadiation();
		
		return null;
	}
	
	
	@Override
	public void collectItems2(DataChangeSet items)
	{
		List<MetComponent> elements = this.getModel().getComponents(getDataSource());
		for (MetComponent center : elements)
			center.collectItems2(items);
	}


	/**
	 * The most recent date and time for any of the elements of this met method
	 * 
	 * @param centers the list of met elements for this method
	 * @return the most recent {@link ZonedDateTime} for any of the elements
	 */
	@Override
	public ZonedDateTime computeTime(List<?> centers)
	{
		// The result is the latest start or end over all records. An empty list returns
		// DateTimes.minDateTime.
		ZonedDateTime latest = DateTimes.minDateTime;
		for (Iterator<?> iterator = centers.iterator(); iterator.hasNext();)
		{
			ShortwaveRadiationBase element;
			try
			{
				element = ((MetRecord)iterator.next()).getShortwaveRadiation();
				ZonedDateTime elementStart = element.getStart();
				if (latest.isBefore(elementStart))
					latest = elementStart;
				
				ZonedDateTime elementEnd = element.getEnd();
				if (latest.isBefore(elementEnd))
					latest = elementEnd;
			}
			catch (NullPointerException | ClassCastException npe)
			{
				LOG.log(Level.WARNING, npe, npe::getMessage);
			}
		}
		
		return latest;
	}


	@Override
	public boolean matches(AbstractComputeRun project, List<MetComponent> centers)
	{
		// the project time information
		int interval = project.getInterval();
		HecTime startTime = HecTimeConverter.localToHecTime(project.getStartTime());
		// The first checked time is one interval after the start. For example, a 00:00 start with
		// a 60-minute interval checks from 01:00.
		startTime.addMinutes(interval);
		
		HecTime endTime = HecTimeConverter.localToHecTime(project.getEndTime());
		
		// Get the datastore to search in
		String file = this.getModel().getDssPath();
		HecDataManager dss = new HecDataManager(file);
		
		// Set up a builder and copy over the path name information
		DssPathnameBuilder builder = new DssPathnameBuilder(dss.getDssFileVersion());
		// This stays true only if every pathname exists for every center. An empty center list
		// returns true.
		boolean existsAll = true;
		
		// Determine if each element has record to hold the data
		for (MetComponent center : centers)
		{
			// get the template from the center
			String template = ((ShortwaveRadiationBase)center).getShortWaveSeries().getPathname();
			DSSPathname pathway = new DSSPathname(template);
			
			// Set the values in the builder
			builder.setAPart(pathway.aPart());
			builder.setBPart(pathway.bPart());
			builder.setCPart(pathway.cPart());
			builder.setFPart(pathway.fPart());
			builder.setInterval(interval);
			
			// Get the list of paths; if any element does not exist, the test returns false
			List<String> paths = Arrays.asList(builder.getPathnames(startTime, endTime));
			for (String p : paths)
			{
				if (!dss.recordExists(p))
				{
					// The search stops at the first missing record, because one gap is enough to
					// return false.
					existsAll = false;
					break;
				}
			}
			if (!existsAll)
				break;
		}

		dss.done();
		return existsAll;
	}
	
	
	/**
	 * Reads the parameters from a list that describes a parameter.
	 * 
	 * @param parameters a list of {@link ParameterLine} that each contain information about a
	 *            parameter for the component
	 */
	public abstract void readParameters(List<ParameterLine> parameters);


	/**
	 * Writes the summary of the input parameters for this shortwave radiation to an output stream
	 * 
	 * @return the number of input lines written
	 */
	public int writeSummary(PrintWriter writer)
	{
		writer.println();
		writer.println("Shortwave Radiation Method Parameters: " + this.getMethod().toString());
		super.writeModifiedInfo(writer);
		return 0;
	}
	

	@Override
	protected MetDataField[] interpolate3(SpatialElement[] elements, TimeStep step)
	{
		double[] hourly = new double[elements.length];
		double[] interval = new double[elements.length];
		
		for (int index = 0; index < elements.length; index++)
		{
			// Each element gets two values at the same index: computeRadiation feeds
			// setShortwaveRadiation and computeValue feeds setIntervalShortwaveRadiation.
			hourly[index] = this.computeRadiation(elements[index], step);
			interval[index] = this.computeValue(elements[index], step);
		}

		return new MetDataField[] { new MetDataField(hourly, SubbasinCell::setShortwaveRadiation), new MetDataField(interval, SubbasinCell::setIntervalShortwaveRadiation) };
	}

	
	/**
	 * Gets the list of shortwave components for the main parent
	 * 
	 * @return the list of {@link MetComponent} shortwave components
	 */
	private List<MetComponent> getShortwaveStations()
	{
		return getModel().getComponents(getDataSource());
	}
	
	
	@Override
	public void touch()
	{
		// A disabled method neither marks itself modified nor touches its stations.
		if (isActive())
		{
			super.touch();
			getShortwaveStations().forEach(MetComponent::touch);
		}
	}



	/**
	 * Reads the method's block; see readParameters.
	 *
	 * @param lines the lines of the block
	 */
	public void loadParameters(List<ParameterLine> lines)
	{
		readParameters(lines);
	}


	/**
	 * Sets a parameter of the method; see checkValue.
	 *
	 * @param parameter the parameter
	 * @param value the new value
	 * @return the result of checkValue
	 */
	public int setValue(Parameter<?> parameter, HecDouble value)
	{
		return checkValue(parameter, value);
	}


	/**
	 * @param parameter the parameter
	 * @return the value of the parameter; see getValue2
	 */
	public ParameterValue getParameterValue(Parameter<?> parameter)
	{
		return getValue2(parameter);
	}
}
