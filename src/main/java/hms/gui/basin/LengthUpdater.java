/*
 * Runnable that puts text into a ChannelRoutePanel's length field unless that panel is already
 * disposed.
 */
package hms.gui.basin;

class LengthUpdater implements Runnable
{

    final String text;
    final ChannelRoutePanel owner;

    LengthUpdater(ChannelRoutePanel ownerIn, String textIn)
    {
        this.owner=ownerIn;
        this.text=textIn;
    }
    @Override
    public void run()
    {
        if (owner.disposed)
            return;
        owner.lengthField.updateText(text);
    }
}
