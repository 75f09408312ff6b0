package hms.model.met;

import hec.heclib.dss.DSSPathname;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;
import hms.model.BuiltElementBuilder;
import hms.model.SpatialElement;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.SubbasinCell;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.identifier.ElementIdentifier;
import hms.model.data.DataStore;
import hms.model.met.cloud.CloudCoverMethod;
import hms.model.met.dewpoint.AbstractDewPointMethod;
import hms.model.met.dewpoint.DewPointData;
import hms.model.met.pressure.PressureModel;
import hms.model.met.pressure.PressureSourceBase;
import hms.model.met.radiation.longwave.LongwaveRadiationBase;
import hms.model.met.radiation.longwave.LongwaveRadiationController;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveRadiationBase;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.met.temperature.MetDataSource;
import hms.model.met.wind.WindComponent;
import hms.model.met.wind.WindSpeedController;
import hms.model.project.AbstractComputeRun;
import hms.model.project.TimeWindow;
import hms.util.DateTimes;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The data of one subbasin in a meteorologic model: the component that computes each measure for
 * the subbasin, its time step and window, and where its results are written. A record is keyed by
 * the subbasin's name; the subbasin itself is looked up in the basin model of the current run,
 * or outside a run in the basin models the meteorologic model serves.
 * Each component is made by the method of its measure when the method is set, and disposed when
 * the method is reset or replaced.
 */
public abstract class MetRecord implements MessagePoster
{
	private final MeteorologicModel owner;
	private String name;
	private int unitSystem;
	private int timeStep;
	private LocalDateTime startTime;
	private LocalDateTime endTime;
	private boolean enabled = true;
	private boolean stale;
	private String outputTag = "";
	private ZonedDateTime lastModifiedTime = ZonedDateTime.now();
	/** the component of each measure, present while its method is set */
	private final Map<Measure, MetComponent> components = new EnumMap<>(Measure.class);

	/**
	 * @param name the name of the subbasin
	 * @param owner the model the record belongs to
	 */
	protected MetRecord(String name, MeteorologicModel owner)
	{
		this.name = name;
		this.owner = owner;
		this.unitSystem = owner.getUnitSystem();
	}

	/**
	 * Copies a record into another model. Each component of the source is copied by the method of
	 * its measure in the new model, so that the copy is bound to the new record; the new model's
	 * methods must be set before its records are copied.
	 *
	 * @param source the record to copy
	 * @param owner the model of the copy
	 */
	protected MetRecord(MetRecord source, MeteorologicModel owner)
	{
		this(source.name, owner);
		unitSystem = source.unitSystem;
		timeStep = source.timeStep;
		startTime = source.startTime;
		endTime = source.endTime;
		outputTag = source.outputTag;
		lastModifiedTime = source.lastModifiedTime;
		if (owner.getTemperatureModel() != null && source.getTemperatureModel() != null)
		{
			components.put(Measure.AIR_TEMPERATURE, owner.getTemperatureModel().copyComponent(source.getTemperatureModel(), this));
		}
		if (owner.getPressureModel() != null && source.getPressureModel() != null)
		{
			components.put(Measure.ATMOSPHERIC_PRESSURE, owner.getPressureModel().copySource(source.getPressureModel(), this));
		}
		if (owner.getDewPointModel() != null && source.getDewPointModel() != null)
		{
			components.put(Measure.DEW_POINT, owner.getDewPointModel().copyDewPointData(source.getDewPointModel(), this));
		}
		if (owner.getWindModel() != null && source.getWindModel() != null)
		{
			components.put(Measure.WIND_SPEED, owner.getWindModel().copyElement(source.getWindModel(), this));
		}
		if (owner.getShortwaveModel() != null && source.getShortwaveRadiation() != null)
		{
			components.put(Measure.SHORTWAVE_RADIATION, owner.getShortwaveModel().createElement(source.getShortwaveRadiation(), this));
		}
		if (owner.getLongwaveModel() != null && source.getLongwaveRadiation() != null)
		{
			components.put(Measure.LONGWAVE_RADIATION, owner.getLongwaveModel().copyElement(source.getLongwaveRadiation(), this));
		}
	}

	/**
	 * @return the name of the subbasin the record is for
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Renames the record, as when its subbasin is renamed. The components keep the name they were
	 * made with.
	 *
	 * @param name the new name
	 */
	public void setName(String name)
	{
		this.name = name;
		lastModifiedTime = ZonedDateTime.now();
	}

	/**
	 * @return the model the record belongs to
	 */
	public MeteorologicModel getOwner()
	{
		return owner;
	}

	/**
	 * @return the model the record belongs to; see getOwner
	 */
	public MeteorologicModel getModel()
	{
		return owner;
	}

	/**
	 * @return the model the record belongs to; see getOwner
	 */
	public MeteorologicModel getParent()
	{
		return owner;
	}

	@Override
	public void postMessage(int code, Object[] args, ErrorLevel level, ErrorDestination dest)
	{
		owner.postMessage(code, args, level, dest);
	}

	/**
	 * @return the run the model is computing, or null
	 */
	public AbstractComputeRun getComputeRun()
	{
		return owner.getProject();
	}

	/**
	 * @return the run the model is computing; see getComputeRun
	 */
	public AbstractComputeRun getCurrentRun()
	{
		return getComputeRun();
	}

	/**
	 * @return the run the model is computing; see getComputeRun
	 */
	public AbstractComputeRun clearCurrentRun()
	{
		return getComputeRun();
	}

	/**
	 * @return the name of the run the model is computing, or an empty name without one
	 */
	public String getRunName()
	{
		AbstractComputeRun run = getComputeRun();
		return run == null ? "" : run.getRunName();
	}

	/**
	 * @return the name of the run the model is computing; see getRunName
	 */
	public String getProjectName()
	{
		return getRunName();
	}

	/**
	 * The subbasin of the record in the basin model of the current run.
	 *
	 * @return the subbasin, or null without a run or when the basin model has no subbasin of the
	 *         record's name
	 */
	public Subbasin getBasin()
	{
		AbstractComputeRun run = getComputeRun();
		if (run == null || run.getBasin() == null)
		{
			return null;
		}
		BasinModel basin = run.getBasin();
		Object element = basin.getElement(name);
		return element instanceof Subbasin ? (Subbasin) element : null;
	}

	/**
	 * @return the subbasin of the record; see getBasin
	 */
	public Subbasin getBasinElement()
	{
		return getBasin();
	}

	/**
	 * The subbasin of the record: during a run, the one of the run's basin model (see getBasin);
	 * outside a run, as the record's editors show it, the one of the first basin model that the
	 * meteorologic model serves and that has a subbasin of the record's name.
	 *
	 * @return the subbasin, or null when there is none
	 */
	public Subbasin getSubbasin()
	{
		Subbasin subbasin = getBasin();
		Project project = DataStore.currentProject();
		if (subbasin != null || getComputeRun() != null || project == null)
		{
			return subbasin;
		}
		for (String basinName : owner.getBasinNames())
		{
			BasinProxy proxy = project.getBasinProxy(basinName);
			if (proxy != null && proxy.getModel() != null && proxy.getModel().getElement(name) instanceof Subbasin found)
			{
				return found;
			}
		}
		return null;
	}

	/**
	 * The parts of the subbasin that values are computed for: the cells its compute read from its
	 * discretization, which belong to this subbasin alone, as the discretization may be shared.
	 *
	 * @return the parts, empty without a subbasin
	 */
	public List<SubbasinCell> getBasinComponents()
	{
		Subbasin subbasin = getBasin();
		if (subbasin == null)
		{
			return Collections.emptyList();
		}
		return subbasin.getCells();
	}

	/**
	 * @return the parts of the subbasin; see getBasinComponents
	 */
	public List<SubbasinCell> getSubbasins()
	{
		return getBasinComponents();
	}

	/**
	 * @return the parts of the subbasin; see getBasinComponents
	 */
	public List<SubbasinCell> getComponents()
	{
		return getBasinComponents();
	}

	/**
	 * The place the record stands for, as the methods ask for its values. It is named after the
	 * record, so a method finds the record's component from it, and has the shape of the subbasin
	 * when the run has one.
	 *
	 * @return the place of the record
	 */
	public SpatialElement getElement()
	{
		final String key = name;
		ElementIdentifier identifier = () -> key;
		BuiltElementBuilder builder = new BuiltElementBuilder().setIdentifier(identifier).setGridCell(false);
		Subbasin subbasin = getBasin();
		if (subbasin != null && subbasin.getFootprint() != null)
		{
			builder.setGeometry(subbasin.getFootprint());
		}
		return builder.build();
	}

	/**
	 * The record in the results file: its B part is the record's name and its F part the tag of
	 * the run's output.
	 *
	 * @return the pathname of the record's results
	 */
	public DSSPathname getDssPath()
	{
		DSSPathname path = new DSSPathname();
		path.setAPart("");
		path.setBPart(name);
		path.setFPart(outputTag);
		return path;
	}

	/**
	 * Sets where the record's results go: the results file is the model's own, so only the tag is
	 * kept.
	 *
	 * @param file the results file
	 * @param tag the tag of the run's output, the F part of the records
	 */
	public void setOutputLocation(String file, String tag)
	{
		outputTag = tag;
	}

	/**
	 * Sets where the record's results go; see setOutputLocation.
	 *
	 * @param file the results file
	 * @param tag the tag of the run's output
	 */
	public void setOutputTarget(String file, String tag)
	{
		setOutputLocation(file, tag);
	}

	/**
	 * Takes the output tag of the run the record is computed for; the run's key, which names the
	 * run, is not kept.
	 *
	 * @param key the key of the run's specification
	 * @param tag the output tag of the run
	 */
	public void replaceBasinName(String key, String tag)
	{
		outputTag = tag;
	}

	/**
	 * @return the unit system of the record
	 */
	public int getUnitSystem()
	{
		return unitSystem;
	}

	/**
	 * @param unitSystem the unit system of the record
	 */
	public void setUnitSystem(int unitSystem)
	{
		this.unitSystem = unitSystem;
	}

	/**
	 * @param timeStep the time step of the subbasin, in minutes
	 */
	public void setTimeStep(int timeStep)
	{
		this.timeStep = timeStep;
	}

	/**
	 * @return the time step of the subbasin, in minutes
	 */
	public int getInterval()
	{
		return timeStep;
	}

	/**
	 * Sets the window the record's values are computed over.
	 *
	 * @param start the start of the window
	 * @param end the end of the window
	 * @param interval the time step, in minutes
	 */
	public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval)
	{
		startTime = start;
		endTime = end;
		timeStep = interval;
	}

	/**
	 * Sets the window the record's values are computed over; see setTimeWindow.
	 *
	 * @param start the start of the window
	 * @param end the end of the window
	 * @param interval the time step, in minutes
	 */
	public void applyTimeWindow(LocalDateTime start, LocalDateTime end, int interval)
	{
		setTimeWindow(start, end, interval);
	}

	/**
	 * @return the window the record's values are computed over
	 */
	public TimeWindow getTimeWindow()
	{
		return new TimeWindow(startTime, endTime, timeStep);
	}

	/**
	 * @return the end of the record's window
	 */
	public LocalDateTime getEnd()
	{
		return endTime;
	}

	/**
	 * @param changed true when the record must be computed again, as a copied record must
	 */
	public void setChanged(boolean changed)
	{
		stale = changed;
	}

	/**
	 * The record is disabled while its file block is read.
	 *
	 * @param enabled false while the record is loading
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * @return true when the record is not loading
	 */
	public boolean isActive()
	{
		return enabled;
	}

	/**
	 * Marks the record for a new compute, whatever the times of its data.
	 */
	public void markStale()
	{
		stale = true;
	}

	/**
	 * @return true when the record is marked for a new compute
	 */
	public boolean isFlagged()
	{
		return stale;
	}

	/**
	 * The time from which the record's values must be computed again: the last change of the
	 * record or its components, or now when the record is marked stale.
	 *
	 * @return the time
	 */
	public ZonedDateTime getSimStart()
	{
		return stale ? ZonedDateTime.now() : getLatestModifiedTime();
	}

	/**
	 * Notes that a component of the record now reads another gage, so the record changed and its
	 * values must be computed again. Nothing changes while the record's file block is read.
	 *
	 * @param gageName the name of the gage now read
	 */
	public void setGageName(String gageName)
	{
		if (enabled)
		{
			lastModifiedTime = ZonedDateTime.now();
		}
	}

	/**
	 * Sets the time read from the record's file block. The components were read from the same
	 * block, so they take it too in place of the time they were made at.
	 *
	 * @param time the time the record last changed
	 */
	public void setLastModifiedTime(ZonedDateTime time)
	{
		lastModifiedTime = time;
		componentList().forEach(component -> component.setLastModifiedTime(time));
	}

	/**
	 * @return the latest of the record's own change and the changes of its components
	 */
	public ZonedDateTime getLatestModifiedTime()
	{
		ZonedDateTime latest = lastModifiedTime;
		for (MetComponent component : componentList())
		{
			ZonedDateTime time = component.getLastModifiedTime2();
			if (time != null && time.isAfter(latest))
			{
				latest = time;
			}
		}
		return latest;
	}

	/**
	 * @return the latest time of the data the record's components read
	 */
	public ZonedDateTime getLatestDependentTime()
	{
		ZonedDateTime latest = DateTimes.minDateTime;
		for (MetComponent component : componentList())
		{
			ZonedDateTime time = component.latestDataTime();
			if (time.isAfter(latest))
			{
				latest = time;
			}
		}
		return latest;
	}

	/**
	 * @return the number of problems the record's components report
	 */
	public int getErrorCount()
	{
		int count = 0;
		for (MetComponent component : componentList())
		{
			count += component.getItemCount();
		}
		return count;
	}

	/**
	 * @param measure a measure
	 * @return the record's component for the measure, or null while its method is not set
	 */
	public synchronized MetComponent getComponent(Measure measure)
	{
		return components.get(measure);
	}

	/**
	 * Replaces the component of a measure, disposing of the one it replaces.
	 *
	 * @param measure the measure
	 * @param component the new component, or null to remove it
	 */
	protected synchronized void putComponent(Measure measure, MetComponent component)
	{
		MetComponent old = component == null ? components.remove(measure) : components.put(measure, component);
		if (old != null && old != component)
		{
			old.dispose();
		}
		stale = true;
	}

	/**
	 * @return the components the record holds now
	 */
	protected synchronized List<MetComponent> componentList()
	{
		return List.copyOf(components.values());
	}

	/**
	 * Disposes of every component.
	 */
	public synchronized void dispose()
	{
		components.values().forEach(MetComponent::dispose);
		components.clear();
	}

	/**
	 * @param method the temperature method, or null to remove the component
	 */
	public void setTemperatureModel(AirTemperatureMethod method)
	{
		putComponent(Measure.AIR_TEMPERATURE, method == null ? null : method.createComponent(this));
	}

	/**
	 * @param method the temperature method; see setTemperatureModel
	 */
	public void setAirTemperatureModel(AirTemperatureMethod method)
	{
		setTemperatureModel(method);
	}

	/**
	 * @return the temperature component, or null
	 */
	public MetDataSource getTemperatureModel()
	{
		return (MetDataSource) getComponent(Measure.AIR_TEMPERATURE);
	}

	/**
	 * @return the temperature component; see getTemperatureModel
	 */
	public MetDataSource getAirTemperatureData()
	{
		return getTemperatureModel();
	}

	/**
	 * @return the temperature component; see getTemperatureModel
	 */
	public MetDataSource getDataSource()
	{
		return getTemperatureModel();
	}

	/**
	 * Removes the temperature component.
	 */
	public void resetTemperature()
	{
		putComponent(Measure.AIR_TEMPERATURE, null);
	}

	/**
	 * @param method the pressure method, or null to remove the component
	 */
	public void setPressureModel(PressureModel method)
	{
		putComponent(Measure.ATMOSPHERIC_PRESSURE, method == null ? null : method.createSource(this));
	}

	/**
	 * @return the pressure component, or null
	 */
	public PressureSourceBase getPressureModel()
	{
		return (PressureSourceBase) getComponent(Measure.ATMOSPHERIC_PRESSURE);
	}

	/**
	 * @return the pressure component; see getPressureModel
	 */
	public PressureSourceBase getPressureData()
	{
		return getPressureModel();
	}

	/**
	 * Removes the pressure component.
	 */
	public void resetPressure()
	{
		putComponent(Measure.ATMOSPHERIC_PRESSURE, null);
	}

	/**
	 * @param method the dew point method, or null to remove the component
	 */
	public void setDewPointModel(AbstractDewPointMethod method)
	{
		putComponent(Measure.DEW_POINT, method == null ? null : method.createDewPointData(this));
	}

	/**
	 * @return the dew point component, or null
	 */
	public DewPointData getDewPointModel()
	{
		return (DewPointData) getComponent(Measure.DEW_POINT);
	}

	/**
	 * @return the dew point component; see getDewPointModel
	 */
	public DewPointData getDewPointData()
	{
		return getDewPointModel();
	}

	/**
	 * @return the dew point component; see getDewPointModel
	 */
	public DewPointData getData()
	{
		return getDewPointModel();
	}

	/**
	 * Removes the dew point component.
	 */
	public void resetDewPoint()
	{
		putComponent(Measure.DEW_POINT, null);
	}

	/**
	 * @param method the wind method, or null to remove the component
	 */
	public void setWindModel(WindSpeedController method)
	{
		putComponent(Measure.WIND_SPEED, method == null ? null : method.createElement(this));
	}

	/**
	 * @return the wind component, or null
	 */
	public WindComponent getWindModel()
	{
		return (WindComponent) getComponent(Measure.WIND_SPEED);
	}

	/**
	 * @return the wind component; see getWindModel
	 */
	public WindComponent getWindSpeedElement()
	{
		return getWindModel();
	}

	/**
	 * @return the wind component; see getWindModel
	 */
	public WindComponent getWindData()
	{
		return getWindModel();
	}

	/**
	 * Removes the wind component.
	 */
	public void resetWind()
	{
		putComponent(Measure.WIND_SPEED, null);
	}

	/**
	 * @param method the shortwave method, or null to remove the component
	 */
	public void setShortwaveModel(ShortwaveMethod method)
	{
		putComponent(Measure.SHORTWAVE_RADIATION, method == null ? null : method.createElement(this));
	}

	/**
	 * @param method the shortwave method; see setShortwaveModel
	 */
	public void assignTo(ShortwaveMethod method)
	{
		setShortwaveModel(method);
	}

	/**
	 * @return the shortwave component, or null
	 */
	public ShortwaveRadiationBase getShortwaveRadiation()
	{
		return (ShortwaveRadiationBase) getComponent(Measure.SHORTWAVE_RADIATION);
	}

	/**
	 * @return the shortwave component; see getShortwaveRadiation
	 */
	public ShortwaveRadiationBase getShortwaveData()
	{
		return getShortwaveRadiation();
	}

	/**
	 * Removes the shortwave component.
	 */
	public void resetShortwave()
	{
		putComponent(Measure.SHORTWAVE_RADIATION, null);
	}

	/**
	 * @param method the longwave method, or null to remove the component
	 */
	public void setLongwaveModel(LongwaveRadiationController method)
	{
		putComponent(Measure.LONGWAVE_RADIATION, method == null ? null : method.createElement(this));
	}

	/**
	 * @param method the longwave method; see setLongwaveModel
	 */
	public void attachController(LongwaveRadiationController method)
	{
		setLongwaveModel(method);
	}

	/**
	 * @return the longwave component, or null
	 */
	public LongwaveRadiationBase getLongwaveRadiation()
	{
		return (LongwaveRadiationBase) getComponent(Measure.LONGWAVE_RADIATION);
	}

	/**
	 * @return the longwave component; see getLongwaveRadiation
	 */
	public LongwaveRadiationBase getLongwaveData()
	{
		return getLongwaveRadiation();
	}

	/**
	 * Removes the longwave component.
	 */
	public void resetLongwave()
	{
		putComponent(Measure.LONGWAVE_RADIATION, null);
	}

	/**
	 * @return the record's source of cloud cover, or null when none of its components gives it
	 */
	public CloudCoverMethod getCloudMethod()
	{
		MetComponent component = getComponent(Measure.CLOUD_COVER);
		return component instanceof CloudCoverMethod cloud ? cloud : null;
	}

	/**
	 * Writes the blocks of the components of the measures other than precipitation and
	 * evapotranspiration, each between its begin and end lines, as the model file reader takes
	 * them.
	 *
	 * @param out the writer
	 */
	protected void writeComponents(PrintWriter out)
	{
		writeBlock(out, Measure.AIR_TEMPERATURE, "AirTemperature");
		writeBlock(out, Measure.ATMOSPHERIC_PRESSURE, "AtmosphericPressure");
		writeBlock(out, Measure.DEW_POINT, "DewPoint");
		writeBlock(out, Measure.WIND_SPEED, "WindSpeed");
		writeBlock(out, Measure.SHORTWAVE_RADIATION, "Shortwave Radiation");
		writeBlock(out, Measure.LONGWAVE_RADIATION, "Longwave Radiation");
	}

	/**
	 * Writes one component between its begin and end lines; nothing without a component. The
	 * radiation and evapotranspiration components open, and most close, their blocks themselves;
	 * the reader takes one begin and one end line a block, so only the lines they leave out are
	 * added here.
	 *
	 * @param out the writer
	 * @param measure the component's measure
	 * @param label the word of the begin and end keys
	 */
	protected void writeBlock(PrintWriter out, Measure measure, String label)
	{
		MetComponent component = getComponent(measure);
		if (component != null)
		{
			StringWriter text = new StringWriter();
			component.writeModifiedInfo2(new PrintWriter(text));
			// Compared as the reader keys them: without spaces, ignoring case.
			String block = text.toString().replace(" ", "").toLowerCase();
			String key = label.replace(" ", "").toLowerCase() + ":";
			if (!block.contains("begin" + key))
			{
				out.println("     Begin " + label + ":");
			}
			out.print(text);
			if (!block.contains("end" + key))
			{
				out.println("     End " + label + ":");
			}
		}
	}

	/**
	 * Writes the record's last modified date and time: the latest change of the record or its
	 * components, as the block holds them all.
	 *
	 * @param out the writer
	 */
	protected void writeModified(PrintWriter out)
	{
		ZonedDateTime latest = getLatestModifiedTime();
		if (DateTimes.isValid(latest))
		{
			ZonedDateTime utc = DateTimes.toUtc(latest);
			out.println("     Last Modified Date: " + DateTimes.formatDate(utc));
			out.println("     Last Modified Time: " + DateTimes.formatTime(utc));
		}
	}
}
