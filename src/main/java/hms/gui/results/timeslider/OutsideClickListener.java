/*
 * Hides the slider's popup when the mouse is pressed anywhere except on the slider's panel or its
 * direct children, so clicking elsewhere dismisses the time tip.
 */
package hms.gui.results.timeslider;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

class OutsideClickListener implements AWTEventListener
{
	final TimeSlider slider;

	OutsideClickListener( TimeSlider slider )
	{
		this.slider = slider;
	}

	@Override
	public void eventDispatched( AWTEvent awtEvent )
	{
		// The cast holds because TimeSlider registers this listener with the mouse event mask
		// only.
		MouseEvent mouseEvent = (MouseEvent) awtEvent;
		Component component = mouseEvent.getComponent();
		if ( mouseEvent.getID() == MouseEvent.MOUSE_PRESSED && ( component == null ||
			!( component instanceof TimeSliderPanel
				|| component.getParent() instanceof TimeSliderPanel ) ) ) {
			slider.hidePopup();
		}
	}
}
