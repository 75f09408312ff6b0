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
     * Subclasses supply the graph panel through createGraphPanel. initContents must run before the
     * frame shows anything.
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
        // Only the closing request is intercepted. All other window events go to the default
        // handling.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            closeGraphDialog();
        else
            super.processWindowEvent(e);
    }


    @Override
    public void close()
    {
        // Deferred to the event thread. The isVisible check makes repeated calls harmless once the
        // frame is hidden.
        SwingUtilities.invokeLater(() -> {
            if (isVisible())
            {
                setVisible(false);

                graphPanel.dispose();
                graphPanel = null;
                objective = null;
                Hms.hmsDialogManager().unregister((DialogClient) this);
                dispose();
            }
        });
    }

    @Override
    public void closeGraphDialog()
    {
        // Runs on the caller's thread. graphPanel must already have been assigned by initContents'
        // queued task.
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
        // graphPanel is null once either close path has run.
        PrintManager.print(graphPanel, true);
    }

    @Override
    public String getDescription()
    {
        // These graphs have no model name, subtitle or run id, so the empty strings stand in for
        // them.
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
        // Deferred to the event thread. objective must still be set when this task runs.
        SwingUtilities.invokeLater(() -> {

            //  Set Dialog Title
            String title = Messages.getString("OptParamGraph_Title");
            setTitle(MessageFormat.format(title, objective.getName()));

            //  Initialize Content
            Container c = getContentPane();
            // The content pane is cleared and given a BorderLayout, so calling this again rebuilds
            // it rather than stacking components.
            c.removeAll();
            c.setLayout(new BorderLayout());

            //  Add Graph Panel
            graphPanel = createGraphPanel();
            c.add(graphPanel, BorderLayout.CENTER);
            // createToolBar reads graphPanel only inside its button listeners, so the toolbar can
            // be built before or after the panel.
            c.add(createToolBar(), BorderLayout.WEST);

            //  Configure Dialog
            setSize(600, 500);

            // initGraph runs after the panel has been added and sized, and before the frame
            // becomes visible.
            graphPanel.refreshView();

            setVisible(true);
            getContentPane().setVisible(true);
        });
    }

    @Override
    protected JToolBar createToolBar()
    {
        // Fixed vertical toolbar with two mutually exclusive buttons: pointer and zoom.
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        tb.setOrientation(JToolBar.VERTICAL);

        //  Arrow Select
        JToggleButton b = new JToggleButton();
        b.setIcon(Icons.getIcon("TOOLBAR_Pointer_Default"));
        b.setRolloverIcon(Icons.getIcon("TOOLBAR_Pointer_MouseOver"));
        b.setPressedIcon(Icons.getIcon("TOOLBAR_Pointer_Selected"));
        b.setSelectedIcon(Icons.getIcon("TOOLBAR_Pointer_Selected"));

        b.setBorderPainted(false);
        b.setFocusPainted(false);
        b.setContentAreaFilled(false);

        // Minimum, maximum and preferred sizes all set to 26x26 so the toolbar layout cannot
        // stretch the icon button.
        b.setMinimumSize(new Dimension(26, 26));
        b.setMaximumSize(new Dimension(26, 26));
        b.setPreferredSize(new Dimension(26, 26));

        b.setToolTipText(Messages.getString("ElemGraph_Arrow_TT"));
        // graphPanel is read when the button is clicked, so the click acts on whatever panel is
        // current at that moment.
        b.addActionListener(e -> graphPanel.setPointerMode());

        //  Zoom Select
        JToggleButton b2 = new JToggleButton();
        b2.setIcon(Icons.getIcon("TOOLBAR_Zoom_Default"));
        b2.setRolloverIcon(Icons.getIcon("TOOLBAR_Zoom_MouseOver"));
        b2.setPressedIcon(Icons.getIcon("TOOLBAR_Zoom_Selected"));
        b2.setSelectedIcon(Icons.getIcon("TOOLBAR_Zoom_Selected"));

        b2.setBorderPainted(false);
        b2.setFocusPainted(false);
        b2.setContentAreaFilled(false);

        b2.setMinimumSize(new Dimension(26, 26));
        b2.setMaximumSize(new Dimension(26, 26));
        b2.setPreferredSize(new Dimension(26, 26));

        b2.setToolTipText(Messages.getString("ElemGraph_Zoom_TT"));
        b2.addActionListener(e -> graphPanel.setZoomMode());

        //  Assign radio style
        ButtonGroup bg = new ButtonGroup();
        // The ButtonGroup makes the toggles radio-style: selecting one deselects the other.
        bg.add(b);
        bg.add(b2);
        // Only the button state changes here. setSelected does not fire action listeners, so the
        // panel's mode is not set by this line.
        b.setSelected(true);

        tb.add(b);
        tb.add(b2);

        return tb;
    }
}
