/*
 * Swing slider whose integer value counts fixed time steps from a start time, with a tooltip popup
 * that follows the knob and shows the formatted time. updatePopup alone decides whether the popup
 * is shown, moved or hidden; value, visibility, enablement, ancestor, focus and outside-click
 * changes all route through it. The global focus and mouse listeners stay registered only while
 * the slider is displayable.
 */
package hms.gui.results.timeslider;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import javax.swing.JSlider;
import javax.swing.JToolTip;

import hms.util.DateTimes;

public class TimeSlider extends JSlider
{
	private TimeSliderPanel host;
	boolean active = true;
	private TooltipPopup popup;
	private ZonedDateTime startTime = ZonedDateTime.of( 2020, 7, 1, 0, 0, 0, 0, ZoneId.of( "GMT" ) );
	private ZonedDateTime endTime = ZonedDateTime.of( 2020, 7, 31, 0, 0, 0, 0, ZoneId.of( "GMT" ) );
	private int minutesPerStep = 60;
	private JToolTip toolTip = new TimeSliderToolTip( this );
	private final FocusOwnerListener focusOwnerListener;
	private final OutsideClickListener outsideClickListener;

	final String formatTime() {
		// Value times minutesPerStep gives minutes after startTime; with 60 minutes per step, a
		// value of 3 gives startTime plus 180 minutes.
		return DateTimes.formatDateTime( startTime.plusMinutes( this.getValue() * minutesPerStep ).toLocalDateTime() );
	}

	public TimeSlider( TimeSliderPanel host )
	{
		super( JSlider.HORIZONTAL, 0, 100, 0 );
		this.setMinimumSize( new Dimension( 215, 20 ) );
		this.setMaximumSize( new Dimension( 215, 20 ) );
		this.setPreferredSize( new Dimension( 215, 20 ) );
		this.setAlignmentY( Component.CENTER_ALIGNMENT );
		this.setPaintTicks( true );
		this.setPaintTrack( true );
		this.host = host;
		// The cast applies to the minute count before the division, so 1440 minutes at 60 minutes
		// per step gives a maximum of 24.
		this.setMaximum( (int) ChronoUnit.MINUTES.between( startTime, endTime ) / minutesPerStep );

		// refresh the popup when an ancestor is added, removed or moved
		addAncestorListener( new AncestorTracker( this ) );
		// global focus change listener
		focusOwnerListener = new FocusOwnerListener( this );
		// mouse press listener - hide popup if the mouse press happened outside the host panel
		outsideClickListener = new OutsideClickListener( this );
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		// Added here and removed in removeNotify, so the focus manager and toolkit hold these
		// listeners only while the slider is displayable.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener( focusOwnerListener );
		Toolkit.getDefaultToolkit().addAWTEventListener( outsideClickListener, AWTEvent.MOUSE_EVENT_MASK );
	}

	@Override
	public void removeNotify()
	{
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener( focusOwnerListener );
		Toolkit.getDefaultToolkit().removeAWTEventListener( outsideClickListener );
		super.removeNotify();
	}

	void setRange( ZonedDateTime startTime, ZonedDateTime endTime, int minutesPerStep )
	{
		// The value is reset while the old range still applies, so the updatePopup this triggers
		// runs before the new start, end and step take effect.
		setValue( 0 );
		this.startTime = startTime;
		this.endTime = endTime;
		this.minutesPerStep = minutesPerStep;
		this.setMaximum( (int) ChronoUnit.MINUTES.between( this.startTime, this.endTime ) / minutesPerStep );
	}

	@Override
	public void setVisible( boolean aFlag )
	{
		super.setVisible( aFlag );
		updatePopup();
	}

	@Override
	public void setEnabled( boolean b )
	{
		super.setEnabled( b );
		updatePopup();
	}

	@Override
	public void setValue( int n )
	{
		super.setValue( n );
		updatePopup();
	}

	final void updatePopup()
	{
		if( isShowing() && isEnabled() && (host.isPlaybackActive() || host.isTimeTipEnabled()) ) {
			Point isLocation = this.getLocationOnScreen();
			// approximate position above the slider knob
			int x = (int) ( isLocation.getX() - 60 + this.getWidth() * ( ( (double)this.getValue() ) / this.getMaximum() ) );
			int y = (int) isLocation.getY() - 25;
			if ( popup == null ) {
				popup = new TooltipPopup( this, this, toolTip, x, y );
			} else {
				popup.updateContents( this, toolTip, x, y );
				popup.getPopupComponent().repaint();
			}
			// When suppressed, the popup is still created and positioned but is not shown.
			if( !host.isPopupSuppressed() ) {
				popup.show();
			}
		}
		else
		{
			hidePopup();
		}
	}

	final void hidePopup()
	{
		if ( popup != null ) {
			popup.hide();
			popup = null;
		}
	}

	@Override
	public void setValueIsAdjusting( boolean b )
	{
		// The host learns of the adjusting state before the slider model records it.
		host.setSliderAdjusting( b );
		super.setValueIsAdjusting( b );
	}
}
