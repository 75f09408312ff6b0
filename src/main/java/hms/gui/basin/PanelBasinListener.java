/*
 * Forwards change events from one basin element to its editor panel. A rename updates the name
 * label, a description change updates the description field, and a downstream change rebuilds the
 * target list and then reselects the current target; the panel methods queue each update on the
 * event thread. If an event still arrives after detach has nulled the panel, the resulting
 * NullPointerException is caught and logged as a warning.
 */
package hms.gui.basin;

import hms.model.basin.BasinElementListener;
import hms.model.basin.BasinElement;
import hms.model.basin.Link;

import java.util.logging.Level;
import java.util.logging.Logger;

class PanelBasinListener
    extends BasinElementListener
{
    private BasinElementPanel panel;

    public PanelBasinListener(BasinElementPanel owner, BasinElementPanel aPanel, BasinElement element)
    {
        super(element);

        this.panel = aPanel;
    }


    @Override
    public void detach()
    {
        super.detach();

        this.panel = null;
    }


    @Override
    public void nameChanged(String oldName, String newName)
    {
        try
        {
            this.panel.setNameText(newName);
        }
        catch (NullPointerException e)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }


    @Override
    public void descriptionChanged(String newDescription)
    {
        try
        {
            this.panel.setDescriptionText(newDescription);
        }
        catch (NullPointerException e)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }


    @Override
    public void downstreamChanged(Link link)
    {
        try
        {
            // Both calls queue Runnables in order, so the reselect runs against the rebuilt list.
            this.panel.refreshDownstreamList();
            this.panel.selectDownstream(false);
        }
        catch (NullPointerException e)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }
}
