/*
 * Runnable that puts text into a ChannelRoutePanel's initial outflow field unless the panel is
 * already disposed.
 */
package hms.gui.basin;

class InitialOutflowUpdater implements Runnable
{

    final String text;
    final ChannelRoutePanel owner;

    InitialOutflowUpdater(ChannelRoutePanel ownerIn, String textIn)
    {
        this.owner=ownerIn;
        this.text=textIn;
    }

    @Override
    public void run()
    {
        if (owner.disposed)
            return;
        owner.initialOutflowField.updateText(text);
    }
}
