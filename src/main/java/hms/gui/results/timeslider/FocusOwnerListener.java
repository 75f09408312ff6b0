package hms.gui.results.timeslider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class FocusOwnerListener implements PropertyChangeListener
{
	final TimeSlider slider;

	// global component focus listener
	FocusOwnerListener( TimeSlider slider )
	{
		this.slider = slider;
	}

	@Override
	public void propertyChange( PropertyChangeEvent event )
	{
		// Check for focus change with "focusOwner" property.
		if( event != null && "focusOwner".equals( event.getPropertyName() ) ) {
			slider.updatePopup();
		}
	}
}
