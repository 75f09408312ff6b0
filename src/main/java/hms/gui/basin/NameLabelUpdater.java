/*
 * Runnable that sets a MetPanel's name label text unless the panel is already disposed.
 */
package hms.gui.basin;

class NameLabelUpdater implements Runnable {
	final String text;
	final MetPanel owner;


	NameLabelUpdater(final MetPanel ownerIn , final String textIn)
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
