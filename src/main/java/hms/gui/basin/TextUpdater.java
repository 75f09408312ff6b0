/*
 * Runnable that puts text into a ChannelRoutePanel's space step field unless that panel is already
 * disposed.
 */
package hms.gui.basin;

class TextUpdater implements Runnable
{

    final String text;
    final ChannelRoutePanel owner;

    TextUpdater(ChannelRoutePanel ownerIn, String textIn)
    {
        this.owner=ownerIn;
        this.text=textIn;
    }

    @Override
    public void run()
    {
        if (owner.disposed)
            return;
        owner.spaceStepField.updateText(text);
    }
}
