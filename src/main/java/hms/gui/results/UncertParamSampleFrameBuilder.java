package hms.gui.results;

import hms.Messages;
import hms.gui.ResultsWindow;

import java.awt.Container;
import java.text.MessageFormat;

/**
 * Uncertainty Parameter Sampling Frame builder.
 */
class UncertParamSampleFrameBuilder implements Runnable {
    final UncertParamSampleFrame frame;
    final ResultsWindow window;

    /**
     * @param   frame
     * @param   window
     */
    UncertParamSampleFrameBuilder(UncertParamSampleFrame frame, ResultsWindow window) {
        this.frame = frame;
        this.window = window;
    }


    @Override
    public void run() {
        // set the title
        String title = Messages.getString("UncertParamSample_Title");
        // simulation must still be set; a build queued after the closer has run throws
        // NullPointerException here.
        frame.setTitle(MessageFormat.format(title, frame.simulation.getName()));

        // get the pane
        Container contentPane = frame.getContentPane();

        // clear
        contentPane.removeAll();

        // create the summary sheet
        frame.summaryPanel = new ResultsView(window, frame.simulation, frame.tableIndex);
        // summaryPanel is set before the frame is shown, which hideAndDispose() relies on. The
        // content was cleared above, so a rebuild replaces the sheet rather than adding a second.
        contentPane.add(frame.summaryPanel);

        // initialize
        frame.setSize(600,800);

        // make sure the pane and frame are visible
        frame.setVisible(true);
        frame.getContentPane().setVisible(true);
    }
}
