/*
 * Toolbar action listener that puts the owning uncertainty graph frame's graph panel into pointer
 * mode each time its button fires.
 */
package hms.gui.results;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PointerModeListener implements ActionListener
{

	final UncertaintyGraphFrame frame;

	PointerModeListener(UncertaintyGraphFrame frame)
	{
		this.frame = frame;
	}

	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		frame.graphPanel.setPointerMode();
	}
}
