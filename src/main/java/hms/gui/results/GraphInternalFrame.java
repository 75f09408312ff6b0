/*
 * An internal-frame version of the graph window: closable, maximizable, iconifiable and resizable,
 * with the same results graph panel built later by an InternalFrameInitializer on the event
 * dispatch thread. Mode changes, properties, printing, curve additions and updates all forward to
 * graphPanel, the last two as queued tasks. close() queues a FrameCloser; closeFrame hides the
 * frame, cleans up and drops the panel, then disposes it.
 */
package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.gui.DialogClient;
import hms.gui.IconWindow;
import hms.gui.ResultsWindow;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

@SuppressWarnings("serial")
public class GraphInternalFrame extends JInternalFrame implements ResultsWindow, IconWindow, DialogClient
{
    protected BaseGraphPanel graphPanel;

    public GraphInternalFrame()
    {
        super();

        setFrameIcon(Icons.getIcon("EX_Graph"));

        setClosable(true);
        setMaximizable(true);
        setIconifiable(true);
        setResizable(true);

        // The main frame and a FrameListener for this frame both receive internal frame events.
        addInternalFrameListener(Hms.hmsFrame());
        addInternalFrameListener(new FrameListener(this));

        // Swing takes no action of its own when the frame is closed.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    public void initContents()
    {
        // The frame is both the target and the ResultsWindow given to the new panel.
        SwingUtilities.invokeLater(new InternalFrameInitializer(this, this));
    }

    @Override
    public void close()
    {
        SwingUtilities.invokeLater(new FrameCloser(this));
    }

    public void closeFrame()
    {
        // The visibility check makes repeated calls do nothing after the first.
        if (isVisible())
        {
            setVisible(false);
            this.graphPanel.cleanup();
            this.graphPanel = null;
            this.dispose();
        }
    }

    @Override
    public String getDescription()
    {
        return "";
    }

    @Override
    public String getCategory()
    {
        return "";
    }

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public String getProjectName()
    {
        return "";
    }

    @Override
    public ComputeType getProjectType()
    {
        return null;
    }

    public void activateArrowMode()
    {
        graphPanel.setPointerMode();
    }

    public void activateZoomMode()
    {
        graphPanel.setZoomMode();
    }

    public void showProperties()
    {
        graphPanel.showProperties();
    }


    @Override
    public void print()
    {
        PrintManager.print(graphPanel, true);
    }

    
    public void addData(List<DataDisplayInfo> dataDisplayInfoList)
    {
        for (DataDisplayInfo dataInfo : dataDisplayInfoList)
        {
            // Each entry gets its own queued task, so curves are added in list order after earlier
            // queued work.
            SwingUtilities.invokeLater(() -> ((ResultsGraphPanel)graphPanel).addDisplayInfo(dataInfo));
        }
    }

    /**
     * Updates the graph panel on the event dispatch thread.
     */
    public void updateView()
    {
        SwingUtilities.invokeLater(() -> graphPanel.updateGraph());
    }

}
