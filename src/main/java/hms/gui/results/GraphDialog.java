/*
 * A resizable top-level graph window holding a ResultsGraphPanel and a vertical toolbar of two
 * toggle buttons, arrow and zoom, that switch the panel between pointer and zoom modes. Almost all
 * work on the panel is queued onto the event dispatch thread with invokeLater, so tasks run in the
 * order they were queued: content built by initContents comes before any curves or updates queued
 * after it. graphPanel is null until that content task runs and is set to null again when the
 * dialog closes. Closing from the window's close box goes through processWindowEvent to
 * closeGraphDialog, and close() queues a GraphDialogCloser that does the same steps later.
 */
package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.DialogClient;
import hms.gui.ResultsWindow;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 *    Graphing dialog.
 *
 */
@SuppressWarnings("serial")
public class GraphDialog extends GraphDialogBase implements ResultsWindow, DialogClient
{
    /**
     * Creates new GraphDialog.
     */
    public GraphDialog()
    {
        super();

        // The EX_Graph icon is shared with GraphInternalFrame.
        this.setIconImage(Icons.getIcon("EX_Graph").getImage());
        // Window events must be enabled so that processWindowEvent below receives the closing
        // event even with no listener registered.
        this.setResizable(true);

        //  add window listener
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        // We handle the window closing ourselves.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    /**
     * The same dialog is passed as both the one to close and the one to unregister; the work runs
     * later on the event dispatch thread.
     */
    @Override
    public void close()
    {
        SwingUtilities.invokeLater(new GraphDialogCloser(this, this));
    }

    /**
     * The isVisible check makes a second call do nothing, so cleanup and unregistering happen at
     * most once per shown dialog.
     */
    public void closeGraphDialog()
    {
        if (isVisible())
        {
            setVisible(false);
            // The panel cleans itself up before the reference is dropped.
            this.graphPanel.cleanup();
            this.graphPanel = null;

            // Removes this dialog from the application's dialog manager before disposing the
            // window.
            Hms.hmsDialogManager().unregister((DialogClient) this);
            this.dispose();
        }
    }

    /**
     * Only WINDOW_CLOSING is diverted; every other window event still reaches the superclass and
     * its listeners.
     */
    @Override
    public void processWindowEvent(WindowEvent e)
    {
        // Closing is handled by closeGraphDialog.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            closeGraphDialog();
        }
        else
        {
            super.processWindowEvent(e);
        }
    }

    /**
     * Prints the graph.
     */
    public void print()
    {
        // Prints the current graph panel.
        PrintManager.print(graphPanel, true);
    }

    /**
     * Title bar, window size, and other specifics should be set here.
     */
    @Override
    public void initContents()
    {
        // The whole build runs on the event dispatch thread.
        SwingUtilities.invokeLater(() ->
        {
            this.setTitle(Messages.getString("Graph_Title"));

            Container contentPane = getContentPane();
            // Clearing first means a repeated call replaces the old panel rather than adding a
            // second one.
            contentPane.removeAll();

            // The dialog passes itself as the ResultsWindow the panel reports to.
            graphPanel = new ResultsGraphPanel(this);

            contentPane.setLayout(new BorderLayout());
            contentPane.add(graphPanel, BorderLayout.CENTER);

            // This queues a further task, so the graph update runs only after this build task has
            // finished and the dialog has been shown.
            requestGraphUpdate();
            contentPane.add(this.createToolBar(), BorderLayout.WEST);


            // Default size 600 by 500 pixels.
            this.setSize(600, 500);

            // Without a main frame the dialog opens at (250, 250); otherwise its top-left corner
            // is placed at the main frame's top-left corner.
            int x = 250;
            int y = 250;

            if (Hms.hmsFrame() != null)
            {
                Point mainLoc = Hms.hmsFrame().getLocation();
                x = mainLoc.x;
                y = mainLoc.y;
            }

            this.setLocation(x, y);
            this.setVisible(true);

            this.getContentPane().setVisible(true);


        });
    }

    /**
     * These ResultsWindow values are empty strings, and the project type is null, so the dialog is
     * tied to no project.
     */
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

    /**
     * Adds the curves to the graph on the event dispatch thread.
     *
     */
    public void addData(List<DataDisplayInfo> dataInfoList)
    {
        // add the curves and labels
        for (DataDisplayInfo dataInfo : dataInfoList)
        {
            // One queued task per entry, so curves are added in list order, each after any task
            // queued earlier, such as the panel build in initContents.
            SwingUtilities.invokeLater(new DataDisplayAdder(this, dataInfo));
        }
    }

    /**
     * Updates the graph panel on the event dispatch thread.
     *
     */
    public void requestGraphUpdate()
    {
        // The update is queued rather than run at once, so it happens after tasks already waiting,
        // including queued curve additions.
        SwingUtilities.invokeLater(() ->
        {
            graphPanel.updateGraph();
        });
    }

    /**
     * Builds the fixed vertical tool strip; the two buttons share a ButtonGroup so only one can be
     * selected at a time.
     */
    protected JToolBar createToolBar()
    {
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setOrientation(SwingConstants.VERTICAL);

        JToggleButton arrowToggleButton = new JToggleButton();
        arrowToggleButton.setIcon(Icons.getIcon("TOOLBAR_Pointer_Default"));
        arrowToggleButton.setRolloverIcon(Icons.getIcon("TOOLBAR_Pointer_MouseOver"));
        arrowToggleButton.setPressedIcon(Icons.getIcon("TOOLBAR_Pointer_Selected"));
        arrowToggleButton.setSelectedIcon(Icons.getIcon("TOOLBAR_Pointer_Selected"));
        arrowToggleButton.setBorderPainted(false);
        arrowToggleButton.setFocusPainted(false);
        arrowToggleButton.setContentAreaFilled(false);
        // Minimum, maximum and preferred sizes are all 26 by 26 so the toolbar layout cannot
        // stretch the button.
        arrowToggleButton.setMinimumSize(new Dimension(26, 26));
        arrowToggleButton.setMaximumSize(new Dimension(26, 26));
        arrowToggleButton.setPreferredSize(new Dimension(26, 26));
        arrowToggleButton.setToolTipText(Messages.getString("Graph_Arrow_TT"));
        // Selecting this button puts the panel into pointer mode.
        arrowToggleButton.addActionListener(new ArrowToolListener(this));

        JToggleButton zoomToggleButton = new JToggleButton();
        zoomToggleButton.setIcon(Icons.getIcon("TOOLBAR_Zoom_Default"));
        zoomToggleButton.setRolloverIcon(Icons.getIcon("TOOLBAR_Zoom_MouseOver"));
        zoomToggleButton.setPressedIcon(Icons.getIcon("TOOLBAR_Zoom_Selected"));
        zoomToggleButton.setSelectedIcon(Icons.getIcon("TOOLBAR_Zoom_Selected"));
        zoomToggleButton.setBorderPainted(false);
        zoomToggleButton.setFocusPainted(false);
        zoomToggleButton.setContentAreaFilled(false);
        zoomToggleButton.setMinimumSize(new Dimension(26, 26));
        zoomToggleButton.setMaximumSize(new Dimension(26, 26));
        zoomToggleButton.setPreferredSize(new Dimension(26, 26));
        zoomToggleButton.setToolTipText(Messages.getString("Graph_Zoom_TT"));
        // Selecting this button puts the panel into zoom mode.
        zoomToggleButton.addActionListener(new ZoomToolListener(this));

        ButtonGroup group = new ButtonGroup();
        group.add(arrowToggleButton);
        group.add(zoomToggleButton);
        // Arrow mode is shown as selected from the start.
        arrowToggleButton.setSelected(true);

        toolbar.add(arrowToggleButton);
        toolbar.add(zoomToggleButton);

        return toolbar;
    }

}
