package hms.model.met.radiation.shortwave;

import hms.model.data.DataChangeSet;
import hms.geo.GridLookup;
import hms.geo.GridPoint;
import hms.model.SpatialElement;
import hms.model.MethodOption;
import hms.model.TimeStep;
import hms.model.met.Measure;
import hms.model.met.MeteorologicModel;
import hms.model.met.MetRecord;
import hms.model.met.radiation.AspectReductionFactory;
import hms.model.met.radiation.AspectReductionMethod;
import hms.model.met.radiation.AtmosphericAbsorptionFactory;
import hms.model.met.radiation.AtmosphericAbsorptionMethod;
import hms.model.met.radiation.EarthDistanceFactory;
import hms.model.met.radiation.EarthDistanceMethod;
import hms.model.met.radiation.SolarDeclinationMethod;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Calculate shortwave radiation using a reduced solar constant and methods to estimate the impact of the aspect,
 * slope, distance from the earth to the sun, and atmospheric opacity.
 */
public class ReducedSolarConstantShortwave extends ShortwaveMethod
{

	/**
	 * The default method for calculating the solar declination. The method used to calculate the solar declination is
	 * based on the Handbook of Hydrology.
	 */
	private static final MethodOption solarDeclinationDefault = new MethodOption(
			ReducedSolarConstantParameter.SOLAR_DECLINATION_METHOD, SolarDeclinationMethod.HANDBOOK_OF_HYDROLOGY);
	/**
	 * The default method for calculating the factor for the aspect and slope. The method used to calculate this
	 * reduction is based on the equations in Duffie and Beckman (1991).
	 */
	private static final MethodOption aspectReductionDefault = new MethodOption(
			ReducedSolarConstantParameter.ASPECT_REDUCTION_METHOD, AspectReductionMethod.DUFFIE_AND_BECKMAN_1991);
	/**
	 * The default method for calculating the factor for the distance from the earth to the sun. The method used to
	 * calculate this reduction is based on Bras (1990).
	 */
	private static final MethodOption earthDistanceDefault = new MethodOption(
			ReducedSolarConstantParameter.EARTH_DISTANCE_REDUCTION_METHOD, EarthDistanceMethod.BRAS_1990);
	/**
	 * The default method for accounting for atmospheric absorption and scattering. The method used to calculate this
	 * factor is based on ASCE (2005).
	 */
	private static final MethodOption atmosphericDefault = new MethodOption(
			ReducedSolarConstantParameter.ATMOSPHERIC_ABSORPTION_METHOD, AtmosphericAbsorptionMethod.ASCE_2005);

	/**
	 * Stores the method for calculating the solar declination.
	 */
	private final MethodOption solarDeclinationSetting;
	/**
	 * Stores the method for calculating the reduction based on aspect and slope of a basin element.
	 */
	private final MethodOption aspectReductionSetting;
	/**
	 * Stores the method for calculating the reduction based on the distance from the earth to the sun.
	 */
	private final MethodOption earthDistanceSetting;
	/**
	 * Stores the method for calculating the reduction based atmospheric absorption and scattering.
	 */
	private final MethodOption atmosphericSetting;


	/**
	 * Each setting is its own MethodOption built from the static default, which every instance
	 * shares.
	 */
	ReducedSolarConstantShortwave(MeteorologicModel model)
	{
		super(model);

		/*
		 * Declare all of the settings and use the default when creating a new component.
		 */
		solarDeclinationSetting = new MethodOption(solarDeclinationDefault);
		aspectReductionSetting = new MethodOption(aspectReductionDefault);
		atmosphericSetting = new MethodOption(atmosphericDefault);
		earthDistanceSetting = new MethodOption(earthDistanceDefault);
	}


	/**
	 * Provides a copy of the {@link ShortwaveMethod} but that is referenced from the {@link MeteorologicModel}
	 * passed to this constructor.  This constructor is useful for making a copy of the component to be used for
	 * another {@link MeteorologicModel}.
	 * 
	 * @param copyMe a non-null reference to a {@link ReducedSolarConstantShortwave}
	 * 
	 * @param referencedFrom the non-null reference to the {@link MeteorologicModel} from which
	 *                           this {@link ReducedSolarConstantShortwave} is being copied
	 */
	ReducedSolarConstantShortwave(ReducedSolarConstantShortwave copyMe, MeteorologicModel referencedFrom)
	{
		super(copyMe, referencedFrom);

		// A source setting left UNDEFINED is replaced by the default, so none of the four settings
		// is copied as UNDEFINED.
		if (SolarDeclinationMethod.UNDEFINED.equals(copyMe.solarDeclinationSetting.getValue()))
			solarDeclinationSetting = new MethodOption(solarDeclinationDefault);
		else
			solarDeclinationSetting = new MethodOption(copyMe.getSolarDeclinationSetting());

		if (AspectReductionMethod.UNDEFINED.equals(copyMe.aspectReductionSetting.getValue()))
			aspectReductionSetting = new MethodOption(aspectReductionDefault);
		else
			aspectReductionSetting = new MethodOption(copyMe.getAspectReductionSetting());

		if (EarthDistanceMethod.UNDEFINED.equals(copyMe.earthDistanceSetting.getValue()))
			earthDistanceSetting = new MethodOption(earthDistanceDefault);
		else
			earthDistanceSetting = new MethodOption(copyMe.getEarthDistanceSetting());

		if (AtmosphericAbsorptionMethod.UNDEFINED.equals(copyMe.atmosphericSetting.getValue()))
			atmosphericSetting = new MethodOption(atmosphericDefault);
		else
			atmosphericSetting = new MethodOption(copyMe.getAtmosphericSetting());
	}

	@Override
	public ShortwaveMethodType getMethod()
	{
		return ShortwaveMethodType.REDUCED_SOLAR_CONSTANT;
	}

	@Override
	public boolean getParent()
	{
		return true;
	}

	private MethodOption getSolarDeclinationSetting()
	{
		return solarDeclinationSetting;
	}

	/**
	 * Sets the method for calculating the solar declination used by this component.
	 * 
	 * @param name a non-null {@link String} with a valid implementation method for the solar declination
	 */
	private synchronized void setSolarDeclinationName(String name)
	{
		// readParameters calls this with the text that follows the SolarDeclinationType key.
		getSolarDeclinationSetting().setValueName(name);
	}

	/**
	 * Sets the method for calculating the solar declination to use in calculating the radiation for a basin element.
	 * 
	 * @param setting the {@link SolarDeclinationMethod} with the desired implementation method
	 */
	public synchronized void setSolarDeclinationType(SolarDeclinationMethod setting)
	{
		getSolarDeclinationSetting().setValue(setting);
	}

	/**
	 * Gets the solar declination setting for this {@link ReducedSolarConstantShortwave}.
	 * 
	 * @return the {@link SolarDeclinationMethod} with the solar declination setting
	 */
	public synchronized SolarDeclinationMethod getSolarDeclinationType()
	{
		// The cast requires the setting to hold a SolarDeclinationMethod. A value of any other
		// type throws ClassCastException.
		return (SolarDeclinationMethod)getSolarDeclinationSetting().getValue();
	}


	/**
	 * Gets the {@link MethodOption} with the method for computing the aspect and slope reduction.
	 * 
	 * @return a {@link MethodOption} 
	 */
	private MethodOption getAspectReductionSetting()
	{
		return aspectReductionSetting;
	}

	/**
	 * Sets the method for calculating the aspect reduction used by this component.
	 * 
	 * @param name a non-null {@link String} with a valid implementation method for the aspect reduction
	 */
	private synchronized void setAspectReductionName(String name)
	{
		getAspectReductionSetting().setValueName(name);
	}

	/**
	 * Sets the aspect and slope reduction method to use in calculating the radiation for a basin element.
	 * 
	 * @param setting the {@link AspectReductionMethod} representing the method to compute the aspect and slope reduction
	 */
	public synchronized void setAspectReductionType(AspectReductionMethod setting)
	{
		getAspectReductionSetting().setValue(setting);
	}

	/**
	 * Gets the aspect and slope reduction method for this {@link ReducedSolarConstantShortwave}.
	 * 
	 * @return the {@link AspectReductionMethod} with the method to compute the aspect and slope reduction
	 */
	public synchronized AspectReductionMethod getAspectReductionType()
	{
		return (AspectReductionMethod)getAspectReductionSetting().getValue();
	}


	/**
	 * Gets the {@link MethodOption} with the method for computing the distance of the earth from the sun.
	 * 
	 * @return a {@link MethodOption} representing the method for computing the distance to the sun
	 */
	private MethodOption getEarthDistanceSetting()
	{
		return earthDistanceSetting;
	}

	/**
	 * Sets the method for calculating the distance of the earth from the sun to use by the component.
	 * 
	 * @param name a non-null {@link String} with a valid implementation method for the earth distance reduction
	 */
	private synchronized void setEarthDistanceName(String name)
	{
		getEarthDistanceSetting().setValueName(name);
	}

	/**
	 * Sets the earth distance method to use in calculating the radiation for a basin element.
	 * 
	 * @param setting the {@link EarthDistanceMethod} representing the method to compute the distance from the earth to
	 *            the sun
	 */
	public synchronized void setEarthDistanceType(EarthDistanceMethod setting)
	{
		getEarthDistanceSetting().setValue(setting);
	}

	/**
	 * Gets the method for computing the distance of the earth from the sun.
	 * 
	 * @return the {@link EarthDistanceMethod} with the method to compute the distance to the sun
	 */
	public synchronized EarthDistanceMethod getEarthDistanceType()
	{
		return (EarthDistanceMethod)getEarthDistanceSetting().getValue();
	}


	/**
	 * Gets the {@link MethodOption} with the method for computing the reduction due to atmospheric absorption and
	 * scattering.
	 * 
	 * @return a {@link MethodOption} indicating the current method for atmospheric absorption
	 */
	private MethodOption getAtmosphericSetting()
	{
		return atmosphericSetting;
	}

	/**
	 * Sets the method for calculating the reduction based on an estimate of atmospheric absorption and scattering used
	 * by this component.
	 * 
	 * @param name a non-null {@link String} with a valid implementation method for the atmospheric absorption factor
	 */
	private synchronized void setAtmosphericName(String name)
	{
		getAtmosphericSetting().setValueName(name);
	}

	/**
	 * Sets the atmospheric absorption and scattering method to use in calculating the radiation for a basin element.
	 * 
	 * @param setting the {@link AtmosphericAbsorptionMethod} representing the method to compute the atmospheric
	 *            absorption and scattering
	 */
	public synchronized void setAtmosphericType(AtmosphericAbsorptionMethod setting)
	{
		getAtmosphericSetting().setValue(setting);
	}

	/**
	 * Gets the method for computing the atmospheric absorption and scattering.
	 * 
	 * @return the non-null {@link AtmosphericAbsorptionMethod} with the method to implement to compute the reduction due
	 *         to atmospheric absorption and scattering
	 */
	public synchronized AtmosphericAbsorptionMethod getAtmosphericType()
	{
		return (AtmosphericAbsorptionMethod)getAtmosphericSetting().getValue();
	}


	/**
	 * The base update prepares every element first. Then each reduced-solar-constant element
	 * receives the four method choices and its grid point.
	 */
	@SuppressWarnings("boxing")
	@Override
	public void updateAll(List<? extends MetRecord> components)
	{
		// perform the base-class update
		super.updateAll(components);
		GridLookup grid = getGridLookup();

		for (MetRecord component : components)
		{
			ShortwaveRadiationBase element = component.getShortwaveRadiation();
			// The grid point is looked up for every record, including ones that fail the type test
			// below and receive nothing.
			GridPoint point = grid.lookup(component.getName());

			if (element instanceof ReducedSolarConstantElement)
			{
				// Apply settings from the component to the elements
				ReducedSolarConstantElement reduced = (ReducedSolarConstantElement)element;
				reduced.setSolarDeclinationType(getSolarDeclinationType());
				reduced.setAspectReductionType(getAspectReductionType());
				reduced.setEarthDistanceType(getEarthDistanceType());
				reduced.setAtmosphericType(getAtmosphericType());

				// Apply options from the grid point to the elements
				reduced.setGridPoint(point);
			}
		}
	}


	@Override
	public final Set<Measure> latestDataTime()
	{
		// No input data type drives this method. The Shapiro method, by contrast, reports cloud
		// cover.
		return Collections.emptySet();
	}


	@Override
	public void setTimeStep(int minutes)
	{
		// This is ignored. Elements take their interval from getIntervalMinutes when they are
		// created.
		; // no timestep
	}


	@Override
	public ShortwaveRadiationBase createElement(MetRecord center)
	{
		ReducedSolarConstantElement element = new ReducedSolarConstantElement(center, getIntervalMinutes());

		// Associate the series with the element
		element.storeValue(getModel().getDssPath(), center.getName(), center.getDssPath().fPart());

		return element;
	}


	@Override
	public ShortwaveRadiationBase createElement(ShortwaveRadiationBase source, MetRecord center)
	{
		// The source must be a ReducedSolarConstantElement, otherwise the cast throws
		// ClassCastException.
		ReducedSolarConstantElement element = new ReducedSolarConstantElement((ReducedSolarConstantElement)source, center);

		// Associate the series with the element
		element.storeValue(getModel().getDssPath(), center.getName(), center.getDssPath().fPart());

		return element;
	}


	@Override
	public void readParameters(List<ParameterLine> lines)
	{
		// Lines already consumed by readCommonParameters are skipped. Keys match without regard to
		// case. A repeated key overwrites the earlier value. Unknown keys stay not done.
		setNotifying(false);
		applyProperties(lines);

		for (ParameterLine line : lines)
		{
			if (line.done)
				continue;

			if (line.key.equalsIgnoreCase("SolarDeclinationType"))
			{
				// Get the solar declination method
				setSolarDeclinationName(line.value);
				line.done = true;
			}
			else if (line.key.equalsIgnoreCase("AspectReductionType"))
			{
				// Get the aspect reduction method
				setAspectReductionName(line.value);
				line.done = true;
			}
			else if (line.key.equalsIgnoreCase("EarthDistanceReductionType"))
			{
				// Get the earth distance reduction method
				setEarthDistanceName(line.value);
				line.done = true;
			}
			else if (line.key.equalsIgnoreCase("AtmosphericAbsorptionType"))
			{
				// Get the atmospheric absorption method
				setAtmosphericName(line.value);
				line.done = true;
			}
			else if (line.key.equalsIgnoreCase("End"))
			{
				line.done = true;
				// Scanning stops at End, so lines after it are left for other readers.
				break;
			}
		}
		setNotifying(true);
	}


	@Override
	public int writeSummary(PrintWriter writer)
	{
		super.writeSummary(writer);
		writer.println("     Solar Declination Type: " + getSolarDeclinationType().getLabel());
		writer.println("     Aspect Reduction Type: " + getAspectReductionType().getLabel());
		writer.println("     Earth Distance Reduction Type: " + getEarthDistanceType().getLabel());
		writer.println("     Atmospheric Absorption Type: " + getAtmosphericType().getLabel());
		// End: marks the end of this block, matching the key readParameters stops at.
		writer.println("End:");
		return 0;
	}


	@Override
	public void collectItems(DataChangeSet items)
	{
		; // no items to tabulate
	}


	@SuppressWarnings("boxing")
	@Override
	public void processRecords(List<? extends MetRecord> centers, String pathname, Set<Measure> updatedTypes)
	{
		// use every center when this data type was updated, otherwise only the filtered ones
		List<? extends MetRecord> cs;
		// When shortwave data itself was updated every center counts, otherwise only the filtered
		// ones. An empty selection stops here.
		if (updatedTypes.contains(getDataSource()))
			cs = new ArrayList<>(centers);
		else
			cs = filterComponents(centers);

		// If there are no centers then just return
		if (cs.isEmpty())
			return;

		// Get information from the simulation
		AbstractComputeRun info = this.getComputeRun();
		ZonedDateTime simStartTime = info.getSimStart();

		// Determine if the file has been modified
		ZonedDateTime lastModifiedTime = computeLastModifiedTime(cs);
		// Nothing is recomputed when the simulation starts after the latest change to any center.
		// A null start never skips.
		if (simStartTime != null && simStartTime.isAfter(lastModifiedTime))
			return;

		List<MetRecord> changedOnly = new ArrayList<>();
		for (MetRecord center : cs)
		{
			// The list holds exactly one center per pass, so the time check below sees only that
			// center.
			changedOnly.clear();
			changedOnly.add(center);

			// Determine if the data is before the start of the simulation or not. If it is, ignore it
			lastModifiedTime = computeLastModifiedTime(changedOnly);
			if (simStartTime != null && simStartTime.isAfter(lastModifiedTime))
				continue;

			// Get the element to be updated and update it.
			ShortwaveRadiationBase element = center.getShortwaveRadiation();

			// applyProject recomputes the element's series for this run.
			element.applyProject(info);
		}
	}


	@Override
	public double computeRadiation(SpatialElement element, TimeStep step)
	{
		// Gridded or by station?
		if (element.isGridded())
		{
			// Dates and hours to compute the values for
			int julianDay = getDayOfYear(step);
			// Only the whole hour of the step's time is used. Minutes do not change the result.
			double hour = step.getDateTime().getHour();

			double elevation = element.getElevation();
			double slope = element.getSlope();
			GridPoint point = getGridLookup().lookup(element.getBasin().getName());
			double latitude = point.getLatitude();
			double aspect = point.getAspect();
			double exposure = point.getExposure();
			
			// The factories are built on every call, so a changed method setting applies to the
			// next computation.
			AspectReductionFactory aspectFactory = AspectReductionFactory.forMethod(getAspectReductionType());
			AtmosphericAbsorptionFactory atmosphericFactory = AtmosphericAbsorptionFactory.forMethod(getAtmosphericType());
			EarthDistanceFactory distanceFactory = EarthDistanceFactory.forMethod(getEarthDistanceType());

			SolarRadiationCalculator calculator =SolarRadiationCalculator.builder().solarDeclination(getSolarDeclinationType())
					.aspectReduction(aspectFactory)
					.atmosphericAbsorption(atmosphericFactory)
					.earthDistance(distanceFactory)
					.elevation(elevation)
					.slope(slope)
					.latitude(latitude)
					.aspect(aspect)
					.exposure(exposure)
					.build();
					
			return calculator.compute(julianDay, hour);
		}
		else
		{
			// Station elements compute their own value. A basin with no record yields NaN.
			ShortwaveRadiationBase temporary = findElement(element.getBasin().getName());
			if (temporary != null)
				return temporary.computeValue(step);

			return Double.NaN;
		}
	}


	@SuppressWarnings("boxing")
	@Override
	public double computeValue(SpatialElement element, TimeStep step)
	{
		// The single point is wrapped in a one-element array and the first result is returned.
		double[] values = computeValues(new SpatialElement[] { element }, step);
		return values[0];
	}


	@SuppressWarnings("boxing")
	@Override
	public double[] computeValues(SpatialElement[] elements, TimeStep step)
	{
		double[] results = new double[elements.length];
		// Every slot starts as NaN, so an element that computes nothing reads as NaN.
		Arrays.fill(results, Double.NaN);

		for (int i = 0; i < elements.length; i++)
		{
			SpatialElement element = elements[i];

			// Gridded or by station?
			if (element.isGridded())
			{
				// Dates and hours to compute the values for
				int julianDay = getDayOfYear(step);
				// Unlike computeRadiation, this path always uses noon with zero aspect and
				// exposure, whatever the step's hour or the grid point holds.
				double hour = 12.;

				double elevation = element.getElevation();
				double slope = element.getSlope();
				GridPoint point = getGridLookup().lookup(element.getBasin().getName());
				double latitude = point.getLatitude();
				double aspect = 0.;
				double exposure = 0.;

				AspectReductionFactory aspectFactory = AspectReductionFactory.forMethod(getAspectReductionType());
				AtmosphericAbsorptionFactory atmosphericFactory = AtmosphericAbsorptionFactory.forMethod(getAtmosphericType());
				EarthDistanceFactory distanceFactory = EarthDistanceFactory.forMethod(getEarthDistanceType());

				SolarRadiationCalculator calculator = SolarRadiationCalculator.builder().solarDeclination(getSolarDeclinationType())
						.aspectReduction(aspectFactory)
						.atmosphericAbsorption(atmosphericFactory)
						.earthDistance(distanceFactory)
						.elevation(elevation)
						.slope(slope)
						.latitude(latitude)
						.aspect(aspect)
						.exposure(exposure)
						.build();

				results[i] = calculator.compute(julianDay, hour);
			}
			else
			{
				ShortwaveRadiationBase temporary = findElement(element.getBasin().getName());
				if (temporary != null)
					results[i] = temporary.computeValues(step);
				else
					results[i] = Double.NaN;
			}
		}

		return results;
	}


	/**
	 * Returns the julian date from the given time step.
	 * 
	 * @param step a non-null {@link TimeStep} with the date and time stamp
	 * @return a value from {@code 1} to {@code 365} for the day
	 */
	private int getDayOfYear(TimeStep step)
	{
		// Day 366 of a leap year becomes 1, which keeps the result within 1 to 365.
		int julianDay = step.getDate().getDayOfYear();
		if (julianDay > 365)
			julianDay -= 365;
		return julianDay;
	}
}
