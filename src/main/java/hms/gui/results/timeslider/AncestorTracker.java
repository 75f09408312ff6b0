/*
 * Keeps the slider's tooltip popup in step with the slider's screen position: adding, removing or
 * moving any ancestor makes the slider re-run updatePopup, which repositions, shows or hides the
 * popup.
 */
package hms.gui.results.timeslider;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

// refreshes the slider's popup on any ancestor change
class AncestorTracker implements AncestorListener
{
	final TimeSlider slider;

	AncestorTracker( TimeSlider slider )
	{
		this.slider = slider;
	}

	@Override
	public void ancestorAdded( AncestorEvent ancestorEvent )
	{
		slider.updatePopup();
	}

	@Override
	public void ancestorRemoved( AncestorEvent ancestorEvent )
	{
		slider.updatePopup();
	}

	@Override
	public void ancestorMoved( AncestorEvent ancestorEvent )
	{
		slider.updatePopup();
	}
}
