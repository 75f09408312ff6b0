package hms.model.met;

import hms.model.basin.BasinProxy;
import hms.model.basin.BasinEventListener;

/**
 * Watches a basin model of the project for its meteorologic model: when the basin is unloaded the
 * model stops watching its subbasins. A load is not followed: the model brings its subbasin
 * records in line with its basins itself when it is loaded and saved, and its save does so under
 * its own lock while it loads the basin, so a refresh from the basin's load, told under the basin's
 * lock, would take the two locks in the opposite order.
 */
class BasinWatcher extends BasinEventListener
{
	private MeteorologicModel owner;
	private final String name;

	/**
	 * @param owner the meteorologic model
	 * @param proxy the holder of the basin model watched
	 */
	BasinWatcher(MeteorologicModel owner, BasinProxy proxy)
	{
		super(proxy);
		this.owner = owner;
		this.name = proxy.readName();
	}

	/**
	 * @return the name of the basin model watched
	 */
	String getName()
	{
		return basin != null ? basin.readName() : name;
	}

	@Override
	public void basinUnloading()
	{
		super.basinUnloading();
		if (owner != null)
		{
			owner.removeBasinRecord(getName());
		}
	}

	@Override
	public void detach()
	{
		super.detach();
		owner = null;
	}
}
