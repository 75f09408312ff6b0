package hms.gui.results;

import hms.Messages;
import hms.gui.ResultsWindow;

import java.awt.Container;
import java.text.MessageFormat;

/**
 * Builds the content of an uncertainty sample window inside the main window and shows it, on
 * the event thread.
 */
class UncertParamSampleInternalFrameBuilder implements Runnable {

	/** The window to fill. */
	final UncertParamSampleInternalFrame frame;

	/** The window the summary reports to. */
	final ResultsWindow window;

	/**
	 * @param frame  the window to fill
	 * @param window the window the summary reports to
	 */
	UncertParamSampleInternalFrameBuilder(UncertParamSampleInternalFrame frame, ResultsWindow window) {
		this.frame = frame;
		this.window = window;
	}

	@Override
	public void run() {
		String title = Messages.getString("UncertParamSample_Title");
		frame.setTitle(MessageFormat.format(title, frame.simulation.getName()));
		Container contentPane = frame.getContentPane();
		// Clearing first means a second build replaces the summary instead of adding another.
		contentPane.removeAll();
		frame.summaryPanel = new ResultsView(window, frame.simulation, frame.tableIndex);
		contentPane.add(frame.summaryPanel);
		frame.setSize(600, 800);
		frame.setVisible(true);
		frame.getContentPane().setVisible(true);
	}
}
