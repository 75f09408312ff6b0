package hms.gui.results.timeslider;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JWindow;

/**
 * The heavyweight window that shows the time slider's tooltip above the slider.
 */
class PopupWindow extends JWindow {

	/** The tooltip shown. */
	final transient TooltipPopup popup;

	/**
	 * @param popup the tooltip shown
	 * @param owner the window the tooltip floats over
	 */
	PopupWindow(TooltipPopup popup, Window owner) {
		super(owner);
		this.popup = popup;
		getContentPane().setLayout(new BorderLayout());
		// The tooltip only shows the time; it never takes the focus from the slider.
		setFocusableWindowState(false);
	}
}
