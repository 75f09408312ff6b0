package hms.gui.results.timeslider;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hides the raster editor when the user closes its window.
 */
class RasterEditorWindowListener extends WindowAdapter {

	/** The editor's controller. */
	final RasterEditorController controller;

	/**
	 * @param controller the editor's controller
	 */
	RasterEditorWindowListener(RasterEditorController controller) {
		this.controller = controller;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		controller.setVisible(false);
	}
}
