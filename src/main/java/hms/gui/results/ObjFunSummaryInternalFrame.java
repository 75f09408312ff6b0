/*
 * Internal-frame form of the objective function summary window, and it can be closed, maximized,
 * iconified and resized inside the main frame. The main frame listens to its internal-frame
 * events. Because default closing is disabled, a closing adapter sends the close box to
 * closeWindow. buildContent creates the summary panel on the event thread and must come before
 * print or any close. closeWindow hides the frame, disposes the panel and unregisters it. close
 * does the same later on the event thread and also drops the analysis.
 */
package hms.gui.results;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.DialogClient;
import hms.gui.IconWindow;
import hms.gui.ResultsWindow;
import hms.model.objective.DataSeries;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

public class ObjFunSummaryInternalFrame extends JInternalFrame implements ResultsWindow, IconWindow, DialogClient
{
    private OptimizationAnalysis objective;
    private final DataSeries summary;
    private ObjectiveFunctionPanel graphPanel;

   //======================================================================
    // Construction and Configuration

    public ObjFunSummaryInternalFrame(OptimizationAnalysis objective, DataSeries summary)
    {
        setFrameIcon(Icons.getIcon("EX_SummaryTable"));

        setClosable(true);
        setMaximizable(true);
        setIconifiable(true);
        setResizable(true);

        // The application frame is registered as an internal-frame listener, so it receives this
        // frame's events.
        addInternalFrameListener(Hms.hmsFrame());
        addInternalFrameListener(new InternalFrameClosingAdapter(this));

        // With default closing disabled, the frame is removed by the adapter's call to closeWindow
        // rather than by the default action.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        this.objective = objective;
        this.summary = summary;
    }

    @Override
    public void close()
    {
        SwingUtilities.invokeLater(() -> {
            // Skipping when hidden keeps a later close from disposing a panel that closeWindow has
            // already released.
            if (isVisible())
            {
                setVisible(false);

                graphPanel.dispose();
                graphPanel = null;
                objective = null;
                Hms.hmsDialogManager().unregister(this);
                dispose();
            }
        });
    }

    //======================================================================
    // ResultsWindow

    public void closeWindow()
    {
        if (isVisible())
        {
            setVisible(false);

            graphPanel.dispose();
            graphPanel = null;
            Hms.hmsDialogManager().unregister(this);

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
        // Returns the series id as text in place of the component name.
        return String.valueOf(summary.getId());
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

    /**
     * Build the content for this window.
     * <p>
     * Note: this method removes any components added before it was called.
     */
    public void buildContent()
    {
        SwingUtilities.invokeLater(() -> {
            String title = Messages.getString("ObjFunSum_Title");
            setTitle(MessageFormat.format(title, objective.getName()));

            Container c = getContentPane();
            // Existing content is removed so that repeated calls replace the panel.
            c.removeAll();

            //  Add Graph Panel
            graphPanel = new ObjectiveFunctionPanel(this, objective, summary);
            c.add(graphPanel);

            // Layout
            setSize(650,360);
            setVisible(true);
            getContentPane().setVisible(true);
        });
    }
}
