package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.gui.DialogClient;
import hms.gui.IconWindow;
import hms.gui.ResultsWindow;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Internal frame displaying a depth-area analysis summary.
 * <p/>
 */
public class DepthAreaSummaryFrame
    extends JInternalFrame
    implements ResultsWindow, IconWindow, DialogClient
{
    protected DepthAreaAnalysis projectContext;     // Analysis shown in the frame.
    protected DepthAreaSummaryPanel summaryPanel;               // Content panel.

    /**
     * Constructs a summary frame for a given DepthAreaAnalysis.
     *
     * @param projectContext Analysis for which to draw summary results.
     */
    public DepthAreaSummaryFrame(final DepthAreaAnalysis projectContext)
    {
        setFrameIcon(Icons.get("EX_SummaryTable"));
        setClosable(true);
        setMaximizable(true);
        setIconifiable(true);
        setResizable(true);
        addInternalFrameListener(Hms.hmsFrame());
        addInternalFrameListener(new FrameClosingListener(this));
        // The close button does nothing by itself. FrameClosingListener routes it to closeSummary
        // so the panel is released.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.projectContext = projectContext;
        // The summary is built with the frame, since its openers only add and show it.
        summaryPanel = new DepthAreaSummaryPanel(this, projectContext);
        getContentPane().add(summaryPanel);
        pack();
    }

    /**
     * Closes the frame.
     */
    @Override
    public void close()
    {
        // The close is deferred to the event dispatch thread. DepthAreaSummaryPanel.closeWindow
        // releases the panel before calling this.
        SwingUtilities.invokeLater(new FrameDisposeTask(this, this));
    }

    /**
     * Closes the summary.
     */
    public void closeSummary()
    {
        // The visibility check makes repeated calls do nothing. Release runs before the reference
        // is cleared and the frame is disposed.
        if (isVisible())
        {
            setVisible(false);
            summaryPanel.dispose();
            summaryPanel = null;
            Hms.hmsDialogManager().unregister(this);
            dispose();
        }
    }

    /**
     * Returns the Frame title.
     *
     * @return an empty string.
     */
    @Override
    public String getName()
    {
        return "";
    }

    /**
     * Returns the Frame subtitle.
     *
     * @return an empty string.
     */
    @Override
    public String getCategory()
    {
        return "";
    }

    /**
     * Returns the help topic for this window.
     *
     * @return an empty string.
     */
    @Override
    public String getDescription()
    {
        return "";
    }

    /**
     * Returns the DepthAreaAnalysis name associated with this frame.
     *
     * @return the DepthAreaAnalysis name.
     */
    @Override
    public String getProjectName()
    {
        return projectContext.getName();
    }

    /**
     * Returns the compute type of the DepthAreaAnalysis.
     *
     * @return The type of the DepthAreaAnalysis associated with this frame.
     */
    @Override
    public ComputeType getProjectType()
    {
        return projectContext.getComputeType();
    }

    /**
     * Passes the summary panel to the print manager.
     */
    @Override
    public void print()
    {
        PrintManager.print(summaryPanel, true);
    }

    /**
     * Schedules a close for the summary window.
     */
    public void scheduleClose()
    {
        SwingUtilities.invokeLater(new FrameDisposeTask(this, this));
    }
}
