/*
 * Forwards basin-wide events to one element panel. A basin rename updates the basin name label,
 * any element addition, removal or rename rebuilds the downstream list, and a unit-system change
 * calls the panel's refresh. After detach nulls the panel, the first four handlers catch and log
 * the NullPointerException, while the unit handler checks for null first.
 */
package hms.gui.basin;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;

import java.util.logging.Level;
import java.util.logging.Logger;

class PanelListener
        extends BasinModelAdapter
{
    private BasinElementPanel panel;

	public PanelListener(BasinElementPanel panel, BasinElementPanel aPanel, BasinModel aBasin)
	{
		super(aBasin);

        this.panel = aPanel;
	}


	@Override
    public void detach()
	{
		super.detach();

        this.panel = null;
	}


	@Override
    public void basinRenamed(String newName)
	{
        try
        {
            this.panel.setBasinNameText(newName);
        }
        catch (NullPointerException e)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }


	/**
	 * Adding, removing or renaming an element can change the valid downstream targets, so all
	 * three handlers rebuild the list; the event arguments are not used.
	 */
	@Override
    public void elementAdded(BasinElement location)
	{
        try
        {
            this.panel.refreshDownstreamList();
        }
        catch (NullPointerException e)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }


    @Override
    public void elementRemoved(BasinElement oldElement)
    {
        try
        {
            this.panel.refreshDownstreamList();
        }
        catch (NullPointerException e)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void elementRenamed(String oldName, String newName)
    {
        try
        {
            this.panel.refreshDownstreamList();
        }
        catch (NullPointerException e)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }


    @Override
    public void unitSystemChanged(int unit)
    {
        if (this.panel != null)
        {
            this.panel.refresh();
        }
    }
}
