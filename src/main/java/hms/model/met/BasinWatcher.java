package hms.model.met;

import hms.model.basin.Basin2;
import hms.model.basin.BasinEventListener;
import hms.model.basin.BasinModel;

/**
 * Watches a basin model of the project for its meteorologic model: when the basin is loaded the
 * model brings its subbasin records in line with it, and when it is unloaded the model stops
 * watching its subbasins.
 */
class BasinWatcher extends BasinEventListener
{
	private MetModel2 owner;
	private final String name;

	/**
	 * @param owner the meteorologic model
	 * @param proxy the holder of the basin model watched
	 */
	BasinWatcher(MetModel2 owner, Basin2 proxy)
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
	public void basinLoaded(BasinModel model)
	{
		super.basinLoaded(model);
		if (owner != null)
		{
			owner.refreshBasins();
		}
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
