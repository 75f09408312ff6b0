package hms.gui.results.timeslider;

import hms.model.data.DataStore;

import java.awt.Font;

import javax.swing.JToolTip;

class TimeSliderToolTip extends JToolTip
{
	final TimeSlider slider;

	TimeSliderToolTip( TimeSlider slider )
	{
		super();
		this.slider = slider;
	}

	@Override
	public String getTipText()
	{
		// The tool tip's UI asks for the text while JToolTip's constructor runs, before the
		// slider is set.
		return slider == null ? null : slider.formatTime();
	}

	/**
	 * Both this method and {@link TimeSliderToolTip#getTipText()} return the slider's time.
	 * @return the formatted time of the slider's value
	 */
	@Override
	public String getToolTipText()
	{
		return slider.formatTime();
	}

	@Override
	public Font getFont() {
		Font font = DataStore.getAppearance() == null ? null : DataStore.getAppearance().getFont2();
		if ( font != null ) {
			return font;
		}
		return super.getFont();
	}
}
