/*
 * Abstract dialog frame that shows one optimization analysis as a graph beside a vertical
 * pointer/zoom toolbar. Subclasses supply the panel through createGraphPanel, which initContents
 * calls on the Swing event thread before sizing, refreshing and showing the frame. A
 * window-closing request goes through processWindowEvent to closeGraphDialog, which hides the
 * frame, disposes the graph panel, unregisters from the dialog manager and disposes the frame.
 * close does the same work later on the event thread and also drops the analysis. The project name
 * and compute type reported to other code are read from that analysis.
 */
package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.DialogClient;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Base frame for graphs of optimization results.
 */
public abstract class ObjFunGraphFrame extends GraphDialog
{

    //======================================================================
    // Construction and Configuration

    protected transient OptimizationAnalysis objective;

    /**
     * Enabling window events and disabling the default close action sends a close request to
     * processWindowEvent, so the graph panel is disposed along with the frame.
     */
    protected ObjFunGraphFrame(OptimizationAnalysis objective)
    {
        setIconImage(Icons.getIcon("EX_Graph").getImage());
        setResizable(true);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK); // required because I handle window events
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE); // required because I handle window events

        this.objective = objective;
    }

    //======================================================================
    // JFrame Operations

    /**
     * Handle window events.
     */
    @Override
    public void processWindowEvent(WindowEvent e)
    {
        // WINDOW_CLOSING is not passed to the superclass, so the frame closes only through
        // closeGraphDialog. Every other window event gets the default handling.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            closeGraphDialog();
        else
            super.processWindowEvent(e);
    }


    @Override
    public void close()
    {
        // Deferred to the event thread. The visibility check makes a repeated close, or a close
        // after closeGraphDialog, do nothing, because graphPanel is already null by then.
        SwingUtilities.invokeLater(() -> {
            if (isVisible())
            {
                setVisible(false);

                graphPanel.dispose();
                graphPanel = null;
                // Unlike closeGraphDialog, this also drops the analysis, after which
                // getProjectName and getProjectType have no analysis to read.
                objective = null;
                Hms.hmsDialogManager().unregister((DialogClient) this);
                dispose();
            }
        });
    }

    @Override
    public void closeGraphDialog()
    {
        // Runs on the calling thread, unlike close. The visibility check keeps graphPanel from
        // being disposed twice.
        if (isVisible())
        {
            setVisible(false);

            graphPanel.dispose();
            graphPanel = null;
            Hms.hmsDialogManager().unregister((DialogClient) this);

            dispose();
        }
    }

    @Override
    public void print()
    {
        PrintManager.print(graphPanel, true);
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
        return objective.getName();
    }

    @Override
    public ComputeType getProjectType()
    {
        return objective.getComputeType();
    }

    // Layout and Initialization

    /**
     * Creates the graph panel shown in this frame.
     *
     * @return the graph panel for this frame.
     */
    protected abstract ObjFunGraphPanel createGraphPanel();

    @Override
    public void initContents()
    {
        // All content work is posted to the event thread, so the frame appears only after this
        // method has returned.
        SwingUtilities.invokeLater(() -> {

            //  Set Dialog Title
            String title = Messages.getString("OptParamGraph_Title");
            setTitle(MessageFormat.format(title, objective.getName()));

            //  Initialize Content
            Container c = getContentPane();
            // Old content is removed first, so a second call replaces the panel and toolbar
            // instead of adding more.
            c.removeAll();
            c.setLayout(new BorderLayout());

            //  Add Graph Panel
            graphPanel = createGraphPanel();
            c.add(graphPanel, BorderLayout.CENTER);
            c.add(createToolBar(), BorderLayout.WEST);

            //  Configure Dialog
            setSize(600, 500);

            // Refreshed after the panel is in the content pane and the size is set, and before the
            // frame is shown.
            graphPanel.refreshView();

            setVisible(true);
            getContentPane().setVisible(true);
        });
    }

    /**
     * Builds a fixed vertical toolbar of two 26-pixel square toggle buttons, pointer and zoom,
     * that switch the graph panel's mouse mode.
     */
    @Override
    protected JToolBar createToolBar()
    {
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        tb.setOrientation(JToolBar.VERTICAL);

        //  Arrow Select
        JToggleButton pointerButton = new JToggleButton();
        pointerButton.setIcon(Icons.getIcon("TOOLBAR_Pointer_Default"));
        pointerButton.setRolloverIcon(Icons.getIcon("TOOLBAR_Pointer_MouseOver"));
        pointerButton.setPressedIcon(Icons.getIcon("TOOLBAR_Pointer_Selected"));
        pointerButton.setSelectedIcon(Icons.getIcon("TOOLBAR_Pointer_Selected"));

        pointerButton.setBorderPainted(false);
        pointerButton.setFocusPainted(false);
        pointerButton.setContentAreaFilled(false);

        pointerButton.setMinimumSize(new Dimension(26, 26));
        pointerButton.setMaximumSize(new Dimension(26, 26));
        pointerButton.setPreferredSize(new Dimension(26, 26));

        pointerButton.setToolTipText(Messages.getString("ElemGraph_Arrow_TT"));
        // The listener reads graphPanel at click time, so it acts on whichever panel is current
        // then.
        pointerButton.addActionListener(e -> graphPanel.setPointerMode());

        //  Zoom Select
        JToggleButton zoomButton = new JToggleButton();
        zoomButton.setIcon(Icons.getIcon("TOOLBAR_Zoom_Default"));
        zoomButton.setRolloverIcon(Icons.getIcon("TOOLBAR_Zoom_MouseOver"));
        zoomButton.setPressedIcon(Icons.getIcon("TOOLBAR_Zoom_Selected"));
        zoomButton.setSelectedIcon(Icons.getIcon("TOOLBAR_Zoom_Selected"));

        zoomButton.setBorderPainted(false);
        zoomButton.setFocusPainted(false);
        zoomButton.setContentAreaFilled(false);

        zoomButton.setMinimumSize(new Dimension(26, 26));
        zoomButton.setMaximumSize(new Dimension(26, 26));
        zoomButton.setPreferredSize(new Dimension(26, 26));

        zoomButton.setToolTipText(Messages.getString("ElemGraph_Zoom_TT"));
        zoomButton.addActionListener(e -> graphPanel.setZoomMode());

        //  Assign radio style
        ButtonGroup bg = new ButtonGroup();
        // The group makes the two toggles mutually exclusive.
        bg.add(pointerButton);
        bg.add(zoomButton);
        // Pointer mode starts selected. setSelected changes only the button state and does not run
        // its action listener.
        pointerButton.setSelected(true);

        tb.add(pointerButton);
        tb.add(zoomButton);

        return tb;
    }
}
