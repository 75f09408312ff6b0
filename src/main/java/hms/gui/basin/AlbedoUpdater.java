/*
 * Runnable that puts albedo text into a MetPanel's albedo field unless that panel is already
 * disposed.
 */
package hms.gui.basin;

class AlbedoUpdater implements Runnable
{

	final String text;
	final MetPanel owner;

	AlbedoUpdater(MetPanel ownerIn , String textIn)
	{
		this.owner=ownerIn;
		this.text=textIn;
	}

	@Override
	public void run()
	{
		if (owner.disposed)
			return;
		owner.albedoField.updateText(text);
	}
}
