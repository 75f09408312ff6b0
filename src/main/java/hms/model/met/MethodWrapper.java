package hms.model.met;

import hms.model.basin.BasinElement;
import hms.model.basin.Subbasin;
import hms.model.met.depthArea.PrecipMethodType;
import hms.model.met.depthArea.PrecipitationMethod;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The method of one measure in a meteorologic model, with the stations it has given a component.
 * The model asks it for the stations' components of its measure, has it give the method to new
 * stations, and asks it when its method and data last changed. It is dirty from the time a station
 * gains or loses its component until it is reset.
 */
public class MethodWrapper
{
	private final MetGroup model;
	/** the names of the stations known to have the method's component */
	private final Set<String> registered = new HashSet<>();
	private boolean dirty;

	/**
	 * @param model the method of the measure
	 */
	public MethodWrapper(MetGroup model)
	{
		this.model = model;
	}

	/**
	 * @return the method of the measure
	 */
	public MetGroup getModel()
	{
		return model;
	}

	/**
	 * @return the measure the method computes
	 */
	private Measure getMeasure()
	{
		return model.getDataSource();
	}

	/**
	 * Gives a station the component of the method, made by the method for that station.
	 *
	 * @param record the station
	 */
	public void addRecord(MetStation record)
	{
		if (!record.attach(model))
		{
			return;
		}
		synchronized (registered)
		{
			registered.add(record.getName());
		}
		dirty = true;
	}

	/**
	 * Forgets a station, so that its component is checked again the next time the components are
	 * asked for.
	 *
	 * @param record the station
	 */
	public void removeRecord(MetStation record)
	{
		synchronized (registered)
		{
			if (registered.remove(record.getName()))
			{
				dirty = true;
			}
		}
	}

	/**
	 * The stations' components of the measure. A station without one is given the method first.
	 *
	 * @param stations the stations
	 * @return their components, in station order
	 */
	public List<MetComponent> getComponents(List<MetStation> stations)
	{
		List<MetComponent> list = new ArrayList<>();
		for (MetStation station : stations)
		{
			MetComponent component = station.getComponent(getMeasure());
			if (component == null)
			{
				addRecord(station);
				component = station.getComponent(getMeasure());
			}
			else
			{
				synchronized (registered)
				{
					registered.add(station.getName());
				}
			}
			if (component != null)
			{
				list.add(component);
			}
		}
		return list;
	}

	/**
	 * @return the measures the method reads from the other methods
	 */
	public Set<Measure> getMeasures()
	{
		return model.latestDataTime();
	}

	/**
	 * @return true when the method was marked changed
	 */
	public boolean hasDataChanged()
	{
		return model.getItemCount();
	}

	/**
	 * A precipitation method other than a gridded one or none computes from the data of each
	 * subbasin, so the subbasins of a run must be known to the model before it computes.
	 *
	 * @return true when the method needs the subbasins' own data
	 */
	public boolean isDataRequired()
	{
		if (model instanceof PrecipitationMethod precip)
		{
			PrecipMethodType type = precip.getMethod();
			return !type.isGridded() && type != PrecipMethodType.NONE_PRECIP;
		}
		return false;
	}

	/**
	 * @param dirty true when a station gained or lost its component since the last reset
	 */
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	/**
	 * @return true when a station gained or lost its component since the last reset
	 */
	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * Forgets every station and clears the dirty flag, before the stations are brought in line
	 * with a basin model.
	 */
	public void reset()
	{
		synchronized (registered)
		{
			registered.clear();
		}
		dirty = false;
	}

	/**
	 * Gives the method to each subbasin of a basin model whose station lacks it.
	 *
	 * @param elements the elements of the basin model
	 */
	public void refresh(List<BasinElement> elements)
	{
		MeteorologicModel owner = model.getModel();
		List<MetStation> stations = new ArrayList<>();
		for (BasinElement element : elements)
		{
			if (element instanceof Subbasin)
			{
				MetRecord record = owner.findBasinModel(element.getName());
				if (record instanceof MetStation station)
				{
					stations.add(station);
				}
			}
		}
		getComponents(stations);
	}

	/**
	 * @param latest the latest time so far
	 * @return the later of that time, the method's last change and the last change of each known
	 *         station's component
	 */
	public ZonedDateTime latestComponentTime(ZonedDateTime latest)
	{
		ZonedDateTime result = later(latest, model.getLastModifiedTime());
		for (MetComponent component : knownComponents())
		{
			result = later(result, component.getLastModifiedTime2());
		}
		return result;
	}

	/**
	 * @param latest the latest time so far
	 * @return the later of that time, the time of the method's data and the time of the data of
	 *         each known station's component
	 */
	public ZonedDateTime latestDependentTime(ZonedDateTime latest)
	{
		ZonedDateTime result = later(latest, model.getRecordCount());
		for (MetComponent component : knownComponents())
		{
			result = later(result, component.latestDataTime());
		}
		return result;
	}

	/**
	 * @return the components of the measure of the stations known to have them
	 */
	private List<MetComponent> knownComponents()
	{
		List<String> names;
		synchronized (registered)
		{
			names = new ArrayList<>(registered);
		}
		List<MetComponent> list = new ArrayList<>();
		MeteorologicModel owner = model.getModel();
		for (String name : names)
		{
			MetRecord record = owner == null ? null : owner.findBasinModel(name);
			MetComponent component = record == null ? null : record.getComponent(getMeasure());
			if (component != null)
			{
				list.add(component);
			}
		}
		return list;
	}

	private static ZonedDateTime later(ZonedDateTime a, ZonedDateTime b)
	{
		if (b == null)
		{
			return a;
		}
		return b.isAfter(a) ? b : a;
	}
}
