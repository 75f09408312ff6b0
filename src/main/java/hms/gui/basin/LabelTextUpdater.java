/*
 * Runnable that sets a ChannelRoutePanel's name label text, skipping the update once the panel is
 * disposed.
 */
package hms.gui.basin;

class LabelTextUpdater implements Runnable
{

	final String text;
	final ChannelRoutePanel owner;

	LabelTextUpdater(final ChannelRoutePanel ownerIn,final String textIn)
	{
		this.owner=ownerIn;
		this.text=textIn;
	}

	@Override
	public void run()
	{
		if (owner.disposed)
			return;
		owner.nameLabel.setText(text);
	}
}
