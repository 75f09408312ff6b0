/*
 * Forwards change notices from a RoutingMethod model to a ChannelRoutePanel by refreshing the
 * panel's name with false; dispose detaches through the superclass and clears owner.
 */
package hms.gui.basin;

import hms.model.basin.routing.RoutingMethod;
import hms.model.basin.routing.RoutingComponentAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

class BasinListenerAdapter extends RoutingComponentAdapter {

    private ChannelRoutePanel owner;

    public BasinListenerAdapter(ChannelRoutePanel baseOwner, ChannelRoutePanel ownerIn , RoutingMethod modelIn )
    {
        super(modelIn);
        this.owner=ownerIn;
    }

    @Override
    public void dispose()
    {
        super.dispose();
        this.owner = null;
    }
    /**
     * A NullPointerException, for example from an owner already cleared by dispose, is logged as a
     * warning rather than thrown to the caller.
     */
    @Override
    public void onChange(String ifchanged)
    {

        try
        {
            owner.refreshName(false);
        }
        catch (NullPointerException exception)
        {
            Logger.getAnonymousLogger().log(Level.WARNING, exception,exception::getMessage);
        }

    }
}
