package hms.gui.results.timeslider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Heavyweight popup that shows the time slider's tooltip at a given screen location.
 */
public class TooltipPopup
{
	/**
	 * Window holding the popup contents.
	 */
	Component popupComponent;

	protected TooltipPopup(TimeSlider owner, Component parent, Component contents, int ownerX, int ownerY)
	{
		this( owner );
		if( contents == null ) {
			throw new IllegalArgumentException( "Contents must be non-null" );
		}
		updateContents( parent, contents, ownerX, ownerY );
	}

	protected TooltipPopup(TimeSlider owner) {
	}

	/**
	 * Shows the Popup.
	 */
	public void show() {
		Component component = getPopupComponent();

		if (component != null) {
			component.show();
		}
	}

	/**
	 * Hides the Popup.
	 */
	public void hide() {
		Component component = getPopupComponent();

		if (component instanceof JWindow) {
			component.hide();
			((JWindow) component).getContentPane().removeAll();
		}
		dispose();
	}

	/**
	 * Disposes of the Popup.
	 */
	void dispose() {
		Component component = getPopupComponent();
		Window window = SwingUtilities.getWindowAncestor(component);

		if (component instanceof JWindow) {
			((Window) component).dispose();
			component = null;
		}
		if (window instanceof DefaultPopupOwner) {
			// the host window created for the popup is disposed as well
			window.dispose();
		}
	}

	/**
	 * Convenience method to set the contents and location of the Popup.
	 */
	void updateContents(Component owner, Component contents, int x, int y) {
		if (getPopupComponent() == null) {
			popupComponent = createPopupComponent(owner);
		}
		if (getPopupComponent() instanceof JWindow) {
			JWindow rp = (JWindow) getPopupComponent();
			rp.setLocation(x, y);
			rp.getContentPane().add(contents, BorderLayout.CENTER);
			rp.invalidate();
			rp.validate();
			if (rp.isVisible()) {
				packWindow();
			}
		}
	}

	void packWindow() {
		Component component = getPopupComponent();

		if (component instanceof Window) {
			((Window) component).pack();
		}
	}

	/**
	 * Returns the <code>Window</code> ancestor of component, or
	 * creates a new host window if none is found.
	 */
	private Window findOrCreateWindow(Component component) {
		Window window = null;

		if (component instanceof Window)
			window = (Window) component;
		else if (component != null) {
			window = SwingUtilities.getWindowAncestor(component);
		}
		if (window == null) {
			window = new DefaultPopupOwner(this);
		}

		return window;
	}


	/**
	 * Creates the popup window owned by the window of <code>owner</code>,
	 * or returns null in a headless environment.
	 */
	Component createPopupComponent(Component owner) {
		if( GraphicsEnvironment.isHeadless() ) {
			return null;
		}

		return new PopupWindow(this, findOrCreateWindow(owner));
	}

	Component getPopupComponent() {
		return popupComponent;
	}

}
