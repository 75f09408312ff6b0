/*
 * Builds a GraphInternalFrame's contents on the event dispatch thread: it puts a new results graph
 * panel into the content pane, queues a graph update, then sizes, places and shows the frame. The
 * size follows the parent's width, keeping a width to height ratio of about 6 to 5.
 */
package hms.gui.results;

import hms.Messages;
import hms.gui.ResultsWindow;

import java.awt.Container;
import java.util.logging.Level;
import java.util.logging.Logger;

class InternalFrameInitializer implements Runnable
{
    final GraphInternalFrame frame;
    final ResultsWindow source;

    InternalFrameInitializer(GraphInternalFrame left, ResultsWindow right)
    {
        super();
        this.frame = left;
        this.source = right;
    }

    @Override
    public void run()
    {
        frame.setTitle(Messages.getString("Graph_Title"));
        Container contentPane = frame.getContentPane();
        contentPane.removeAll();

        frame.graphPanel = new ResultsGraphPanel(source);

        contentPane.add(frame.graphPanel);
        
        frame.updateView();

        // The frame may have no parent yet; fall back to the default width.
        int width = 600;
        try
        {
            // Example: a parent 1000 pixels wide gives a width of 650 and, below, a height of 541.
            width = (int) (.65 * frame.getParent().getWidth());
        }
        catch (NullPointerException e)
        {
            // The failure is logged as a warning and the 600-pixel default stays in effect.
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }

        // The height is about five sixths of the width; the default width of 600 gives a height of
        // 499.
        frame.setSize(width, (int) (width * 0.8333));
        frame.setLocation(5, 5);
        frame.setVisible(true);

        frame.getContentPane().setVisible(true);
    }

}
