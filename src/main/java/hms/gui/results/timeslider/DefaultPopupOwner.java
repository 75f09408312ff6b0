package hms.gui.results.timeslider;

import javax.swing.JFrame;

/**
 * The hidden window that owns the time slider's tooltip when the slider sits in no window of its
 * own; it is disposed with the tooltip.
 */
class DefaultPopupOwner extends JFrame {

	/** The tooltip owned. */
	final transient TooltipPopup popup;

	/**
	 * @param popup the tooltip owned
	 */
	DefaultPopupOwner(TooltipPopup popup) {
		this.popup = popup;
		setUndecorated(true);
	}
}
