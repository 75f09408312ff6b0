/*
 * Top-level window that hosts one objective function summary panel for an optimization analysis
 * and a data series. buildContent creates the panel on the event thread, replacing any earlier
 * content, so it must run before print or any close touches the panel. The close box goes through
 * processWindowEvent to closeWindow, which hides the frame, disposes the panel and unregisters
 * from the dialog manager. close does the same later on the event thread and also drops the
 * analysis. The series supplies the description and, as its id in text form, the window's name.
 */
package hms.gui.results;

import hms.Hms;
import hms.util.PrintManager;
import hms.Icons;
import hms.Messages;
import hms.gui.DialogClient;
import hms.gui.ResultsWindow;
import hms.model.objective.DataSeries;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.project.ComputeType;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ObjFunSummaryFrame extends JFrame implements ResultsWindow, DialogClient
{
    private OptimizationAnalysis model;
    private final DataSeries summary;
    private ObjectiveFunctionPanel graphPanel;

    //======================================================================
    // Construction and Configuration

    public ObjFunSummaryFrame(OptimizationAnalysis model, DataSeries summary)
    {
        setIconImage(Icons.getIcon("EX_SummaryTable").getImage());
        setResizable(true);
        // Window events are enabled and default closing is disabled so that a close request goes
        // through processWindowEvent and closeWindow.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.model = model;
        this.summary = summary;
    }

    //======================================================================
    // JFrame Operations

    /**
     * Handle window events.
     */
    @Override
    public void processWindowEvent(WindowEvent e)
    {
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            closeWindow();
        else
            super.processWindowEvent(e);
    }

    @Override
    public void close()
    {
        SwingUtilities.invokeLater(() -> {
            // The visibility check makes repeated closes, or a close after closeWindow, do
            // nothing, because the panel is already disposed and null.
            if (isVisible())
            {
                setVisible(false);

                graphPanel.dispose();
                graphPanel = null;
                model = null;

                Hms.hmsDialogManager().unregister((DialogClient) this);

                dispose();
            }
        });
    }

    //======================================================================
    // ResultsWindow

    /**
     * Passes the summary panel to the print manager.
     */
    @Override
    public void print()
    {
        PrintManager.print(graphPanel, true);
    }

    public void closeWindow()
    {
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
    public String getDescription()
    {
        return summary.getName();
    }

    @Override
    public String getCategory()
    {
        return "";
    }

    @Override
    public String getName()
    {
        // Overrides Component.getName, so the frame's component name is the series id as text.
        return String.valueOf(summary.getId());
    }

    @Override
    public String getProjectName()
    {
        return model.getName();
    }

    @Override
    public ComputeType getProjectType()
    {
        return model.getComputeType();
    }

    /**
     * Build the content for this window.
     * <p>
     * Note: this method removes any components added before it was called.
     */
    public void buildContent()
    {
        SwingUtilities.invokeLater(() -> {
            String title = Messages.getString("ObjFunSum_Title");
            setTitle(MessageFormat.format(title, model.getName()));

            Container c = getContentPane();
            // Clearing first means a second buildContent replaces the panel instead of stacking
            // another beside it.
            c.removeAll();

            //  Add Graph Panel
            graphPanel = new ObjectiveFunctionPanel(this, model, summary);
            c.add(graphPanel);

            // Layout
            setSize(650,360);
            setVisible(true);
            getContentPane().setVisible(true);
        });
    }
}
