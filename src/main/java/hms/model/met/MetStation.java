package hms.model.met;

import hms.geo.Angle;
import hms.model.basin.Subbasin;
import hms.model.data.DataPaths;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.met.band.SnowController;
import hms.model.met.depthArea.PrecipComputation;
import hms.model.met.depthArea.PrecipitationMethod;
import hms.model.met.dewpoint.AbstractDewPointMethod;
import hms.model.met.evapotranspiration.BaseEtMethod;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.pressure.PressureModel;
import hms.model.met.radiation.longwave.LongwaveRadiationController;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.met.wind.WindSpeedController;
import hms.model.project.ProgressTracker;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.util.List;

/**
 * The record of one subbasin that takes precipitation and evapotranspiration: a station of the
 * meteorologic model. Besides the components every record has, it holds the precipitation
 * computation, the evapotranspiration component and the snow controller of the subbasin.
 */
public class MetStation extends MetRecord
{
	private SnowController snowModel;
	private String etZoneName = "";

	/**
	 * @param name the name of the subbasin
	 * @param owner the model the station belongs to
	 */
	public MetStation(String name, MeteorologicModel owner)
	{
		super(name, owner);
	}

	/**
	 * Copies a station into another model. Each component is copied by the method of the new
	 * model, so that it is bound to the copy.
	 *
	 * @param source the station to copy
	 * @param owner the model of the copy
	 */
	public MetStation(MetStation source, MeteorologicModel owner)
	{
		super(source, owner);
		etZoneName = source.etZoneName;
		PrecipitationMethod precip = owner.getPrecipModel();
		if (precip != null && source.getPrecipComputation() != null)
		{
			putComponent(Measure.PRECIPITATION,
					precip.createComputationFrom(source.getPrecipComputation(), this, owner.getGageData()));
		}
		EvapotranspirationMethod evap = owner.getEvapModel();
		if (evap != null && source.getEtComputation() != null)
		{
			putComponent(Measure.EVAPOTRANSPIRATION, evap.copyComponent(source.getEtComputation(), this));
		}
		snowModel = owner.getSnowModel();
	}

	/**
	 * Orders stations by name with the model's name comparator.
	 *
	 * @param other the other station
	 * @return negative, zero or positive as this station's name comes before, with or after the
	 *         other's
	 */
	public int compareWith(MetStation other)
	{
		return DataPaths.nameComparator().compare(getName(), other.getName());
	}

	/**
	 * @return the station's name, as messages about it show it
	 */
	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * Gives the station the component of a method of its model, made by that method.
	 *
	 * @param method the method
	 * @return false when the method's measure has no component on a station
	 */
	public boolean attach(MetGroup method)
	{
		switch (method.getDataSource())
		{
		case PRECIPITATION:
			setPrecipModel((PrecipitationMethod) method);
			return true;
		case AIR_TEMPERATURE:
			setTemperatureModel((AirTemperatureMethod) method);
			return true;
		case ATMOSPHERIC_PRESSURE:
			setPressureModel((PressureModel) method);
			return true;
		case DEW_POINT:
			setDewPointModel((AbstractDewPointMethod) method);
			return true;
		case WIND_SPEED:
			setWindModel((WindSpeedController) method);
			return true;
		case SHORTWAVE_RADIATION:
			setShortwaveModel((ShortwaveMethod) method);
			return true;
		case LONGWAVE_RADIATION:
			setLongwaveModel((LongwaveRadiationController) method);
			return true;
		case EVAPOTRANSPIRATION:
			setEvapModel((EvapotranspirationMethod) method);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Makes the station's precipitation computation with a precipitation method.
	 *
	 * @param method the method, or null to remove the computation
	 */
	public void setPrecipModel(PrecipitationMethod method)
	{
		putComponent(Measure.PRECIPITATION, method == null ? null : method.createComputation(this));
	}

	/**
	 * @return the precipitation computation, or null
	 */
	public PrecipComputation getPrecipComputation()
	{
		return (PrecipComputation) getComponent(Measure.PRECIPITATION);
	}

	/**
	 * @return the precipitation computation; see getPrecipComputation
	 */
	public PrecipComputation getComputation()
	{
		return getPrecipComputation();
	}

	/**
	 * @return the precipitation computation, which holds the subbasin's data of the method; see
	 *         getPrecipComputation
	 */
	public PrecipComputation getSubbasinData()
	{
		return getPrecipComputation();
	}

	/**
	 * Removes the precipitation computation, as before the method is replaced.
	 */
	public void detachPrecip()
	{
		putComponent(Measure.PRECIPITATION, null);
	}

	/**
	 * Makes the station's evapotranspiration component with an evapotranspiration method.
	 *
	 * @param method the method, or null to remove the component
	 */
	public void setEvapModel(EvapotranspirationMethod method)
	{
		putComponent(Measure.EVAPOTRANSPIRATION, method == null ? null : method.createComponent(this));
	}

	/**
	 * @return the evapotranspiration component, or null
	 */
	public BaseEtMethod getEtComputation()
	{
		return (BaseEtMethod) getComponent(Measure.EVAPOTRANSPIRATION);
	}

	/**
	 * @return the evapotranspiration component; see getEtComputation
	 */
	public BaseEtMethod getEtMethod()
	{
		return getEtComputation();
	}

	/**
	 * @return the evapotranspiration component; see getEtComputation
	 */
	public BaseEtMethod getEtComponent()
	{
		return getEtComputation();
	}

	/**
	 * @return the evapotranspiration component; see getEtComputation
	 */
	public BaseEtMethod getEtData()
	{
		return getEtComputation();
	}

	/**
	 * Removes the evapotranspiration component, as before the method is replaced.
	 */
	public void detachEvap()
	{
		putComponent(Measure.EVAPOTRANSPIRATION, null);
	}

	/**
	 * @param name the evapotranspiration zone the subbasin belongs to
	 */
	public void setEtZoneName(String name)
	{
		etZoneName = name;
	}

	/**
	 * @return the evapotranspiration zone the subbasin belongs to, empty when none
	 */
	public String getEtZoneName()
	{
		return etZoneName;
	}

	/**
	 * @param controller the snow controller of the model, or null
	 */
	@Deprecated(since = "4.10")
	public void setSnowModel(SnowController controller)
	{
		snowModel = controller;
	}

	/**
	 * @return the snow controller the station was given, or null
	 */
	@Deprecated(since = "4.10")
	public SnowController getSnowModel()
	{
		return snowModel;
	}

	/**
	 * The station's snow records are kept by the model's snow controller until they move to the
	 * subbasins of a basin model.
	 *
	 * @return the snow controller the station was given; see getSnowModel
	 */
	@Deprecated(since = "4.10")
	public SnowController getSnowData()
	{
		return snowModel;
	}

	/**
	 * Drops the snow controller, as before the snow method is replaced.
	 */
	@Deprecated(since = "4.10")
	public void detachSnow()
	{
		snowModel = null;
	}

	/**
	 * Has the precipitation computation advance the run's progress as it computes.
	 *
	 * @param tracker the progress of the run, or null
	 */
	public void setProgressTracker(ProgressTracker tracker)
	{
		PrecipComputation computation = getPrecipComputation();
		if (computation != null)
		{
			computation.setProject(tracker);
		}
	}

	/**
	 * Counts, and where a component renames, renames, the references of the station's components
	 * to a gage.
	 *
	 * @param name the gage
	 * @param path the new name, or empty to count only
	 * @param type the kind of gage
	 * @return the number of references
	 */
	public int countRecords(String name, String path, GageType type)
	{
		int count = 0;
		for (MetComponent component : componentList())
		{
			count += component.applyParameter(name, path, type);
		}
		return count;
	}

	/**
	 * Counts, and where a component renames, renames, the references of the station's components
	 * to a data set.
	 *
	 * @param name the data set
	 * @param path the new name, or empty to count only
	 * @param type the kind of data
	 * @return the number of references
	 */
	public int countRecords(String name, String path, DataType type)
	{
		int count = 0;
		for (MetComponent component : componentList())
		{
			count += component.applyRange(name, path, type);
		}
		return count;
	}

	/**
	 * Hands the station's block to its precipitation computation, which takes the lines of its
	 * own keys; the readers of the other measures take theirs afterwards.
	 *
	 * @param lines the lines of the station's block
	 */
	public void loadParameters(List<ParameterLine> lines)
	{
		PrecipComputation computation = getPrecipComputation();
		if (computation != null)
		{
			computation.loadParameters(lines);
		}
	}

	/**
	 * Writes the station's block: its name, the data of its precipitation computation, the
	 * blocks of its other components and its last modified time.
	 *
	 * @param out the writer
	 * @return 0
	 */
	public int writeReport(PrintWriter out)
	{
		out.println();
		out.println("Subbasin: " + getName());
		PrecipComputation computation = getPrecipComputation();
		if (computation != null)
		{
			computation.writeParameters(out);
		}
		// The reader hands every open line before "End Et" to the evapotranspiration data, so the
		// block goes ahead of the radiation blocks; the zone name is taken wherever it stands.
		if (!etZoneName.isEmpty())
		{
			out.println("     Et Zone Name: " + etZoneName);
		}
		writeBlock(out, Measure.EVAPOTRANSPIRATION, "Et");
		writeComponents(out);
		writeModified(out);
		out.println("End:");
		return 0;
	}

	/**
	 * Where a station lies: the latitude and longitude of its subbasin.
	 *
	 * @param latitude the latitude, or null without a subbasin
	 * @param longitude the longitude, or null without a subbasin
	 */
	public record Location(Angle latitude, Angle longitude)
	{
		/**
		 * @return true when both the latitude and the longitude are known
		 */
		public boolean isComplete()
		{
			return latitude != null && longitude != null && StringUtil.isValid(latitude.getValue())
					&& StringUtil.isValid(longitude.getValue());
		}
	}

	/**
	 * @return where the station lies, which methods that depend on the sun's path need
	 */
	public Location getLocation()
	{
		Subbasin subbasin = getBasin();
		return subbasin == null ? new Location(null, null)
				: new Location(subbasin.getLatitude(), subbasin.getLongitude());
	}
}
