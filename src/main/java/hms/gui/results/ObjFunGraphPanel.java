package hms.gui.results;

import hec.gfx2d.G2dData;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dObject;
import hec.gfx2d.PlotPropertiesDialog;
import hec.gfx2d.Viewport;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.gui.ResultsWindow;
import hms.model.data.DataStore;
import hms.model.optimization.ObjectiveType;
import hms.model.optimization.OptimizationAnalysis;
import hms.results.OptimizationResultsFile;
import hms.results.OptimizationSettings;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The abstract structure for graph panels that display results of optimization.
 */
public abstract class ObjFunGraphPanel
        extends BaseGraphPanel
{
    /**
     * Cleared in dispose. After that, any method that reads objective cannot be used.
     */
    transient OptimizationAnalysis objective;

    /**
     * Detached and cleared in dispose. The search listener is created only by createSearchListener,
     * not in the constructor.
     */
    private transient ObjFunGraphProjectListener objectiveListener;
    private transient ObjFunGraphSearchListener searchListener;
    private transient ObjFunGraphTimeListener summaryListener;
    private transient ObjFunGraphEngineListener engineListener;

    //======================================================================
    // Construction and Configuration

    protected ObjFunGraphPanel(ResultsWindow window, OptimizationAnalysis objective)
    {
        super(window);

        this.objective = objective;
        // Listens to the objective, the data store and the engine from construction onward.
        // dispose must run to detach all three.
        objectiveListener = new ObjFunGraphProjectListener(this.objective, this);

        summaryListener = new ObjFunGraphTimeListener(DataStore.getInstance(), this);
        engineListener = new ObjFunGraphEngineListener(Hms.hmsEngine(), this);
    }

    //======================================================================
    // Data Configuration

    /**
     * Constructs the graph and then its content.
     */
    @Override
    public void initComponents()
    {
        //  Initialize Graph
        graphPanel = new ViewerGraphPanel();
        // Popup plot events are ignored by the inner viewer.
        graphPanel.setIgnorePopupPlotEvents(true);

        setLayout(new BorderLayout());
        add(graphPanel, BorderLayout.CENTER);

        // buildContent runs after graphPanel has been created and added, so subclasses can rely on
        // it.
        buildContent();
    }

    @Override
    public void updateDisplay()
    {
        // Nothing is loaded until the objective has been executed, so an unexecuted objective
        // shows an empty plot.
        if (objective.isExecuted())
        {
            // build the series from the file
            List<G2dData> series = buildSeries(DataStore.getResultsStore().getResults(objective.getName(), false));
            loadSeries(series);
        }
    }

    /**
     * Adds each of the series to the plot.
     */
    private void loadSeries(List<G2dData> series)
    {
        // Series are added in list order. A series with the same name as an earlier one replaces
        // it.
        for (G2dData data : series)
            addObject(data);
    }

    /**
     * Adds an object to its viewport, replacing any glyph already shown for it.
     */
    @Override
    void addObject(G2dObject object)
    {
        // Viewports are found by the object's name. An object whose name has no viewport in the
        // layout is skipped without notice.
        Viewport vp = getViewport(getGraphContext().lookup(object.getName()));
        if (vp != null)
        {
            // Remove results object if we're replacing
            G2dGlyph element = findGlyph(object, vp);
            // The old glyph is removed first so that a reload does not draw the same object twice.
            if (element != null)
                vp.getGlyphVector().remove(element);

            addToViewport(object, vp);
        }
    }

    //======================================================================
    // Status Management

    protected void refresh()
    {
        this.refreshAll();
    }

    protected void refreshLater()
    {
        // Deferred to the event thread. This redraw only reapplies the title and then repaints.
        SwingUtilities.invokeLater(() -> {
            redrawGraph();

            graphPanel.revalidate();
            graphPanel.paintGfx();
        });
    }

    protected void refreshIfNeeded()
    {
        // An up-to-date objective gets a full refresh on the calling thread. Otherwise the title
        // is reapplied later on the event thread.
        if (objective.isUpToDate())
            refreshAll();
        else
            SwingUtilities.invokeLater(() -> {
                redrawGraph();

                graphPanel.revalidate();
                graphPanel.paintGfx();
            });
    }

    protected void refreshOnUpdate()
    {
        SwingUtilities.invokeLater(() -> {
            redrawGraph();

            graphPanel.revalidate();
            graphPanel.paintGfx();
        });
    }

    protected void refreshOnChange()
    {
        SwingUtilities.invokeLater(() -> {
            redrawGraph();

            graphPanel.revalidate();
            graphPanel.paintGfx();
        });
    }

    private void redrawGraph()
    {
        // Redrawing here means only reapplying the subclass title. Plot data is not reloaded.
        String titleText = getTitleText();
        setLegendTitle(titleText);
    }

    private void updateTitle()
    {
        // Expects stored results for the objective's name. The title comes from the optimizer's
        // objective.
        OptimizationResultsFile res = DataStore.getResultsStore().getResults(objective.getName(), false);
        OptimizationSettings optimizerSettings = res.getOptimizer();

        String title = titleFor(optimizerSettings);
        graphPanel.setTitle(title);
    }

    //======================================================================
    // Resource Management

    @Override
    public void dispose()
    {
        // Each listener is checked for null, detached, then cleared, so a second dispose detaches
        // nothing twice.
        setVisible(false);

        if (objectiveListener != null)
        {
            objectiveListener.detach();
            objectiveListener = null;
        }
        if (summaryListener != null)
        {
            summaryListener.detach();
            summaryListener = null;
        }
        if (engineListener != null)
        {
            engineListener.detach();
            engineListener = null;
        }
        if (searchListener != null)
        {
            searchListener.detach();
            searchListener = null;
        }

        // Cleared last, after the listeners that could call back into this panel are detached.
        objective = null;
        super.dispose();
    }

    /**
     * Disposes this panel and then closes its parent window.
     */
    public void closeAndNotify()
    {
        // window is read before dispose. The parent is closed only after this panel has released
        // its listeners and graph.
        ResultsWindow parent = parentWindow;
        dispose();
        parent.close();
        parent = null;
    }

    //======================================================================
    // Convenience Methods for Subclasses

    /**
     * Clears the plot, then redraws it and updates its title.
     */
     protected void refreshAll()
     {
        // The plot is cleared, the subclass title is reapplied, and then the title is rebuilt from
        // the stored optimizer settings.
        clearPlot();
        redrawGraph();
        updateTitle();
    }

    /**
     * Builds the graph title for the objective of the given optimizer settings.
     *
     * @param optimizerSettings the settings whose objective names the graph.
     * @return the title, or an empty string for an unknown objective.
     */
     String titleFor(OptimizationSettings optimizerSettings) {
        // The error objectives use the type's own display name. The others use a fixed statistic
        // label. Both get the suffix after one space, for example "<statistic> <suffix>". Any
        // other objective type gives an empty title.
        String title;
        ObjectiveType objective = optimizerSettings.objective();
        String statistic = Messages.getString("OptObjFunGraph_ObjectiveTitleSuffix");

        switch (objective)
        {
            case FLOW_ERROR:
            case SWE_ERROR:
                title = objective.getDisplayName() + " " + statistic;
                break;
            case FLOW_VOLUME:
                title = Messages.getString("OptimizationObjective_Statistic_Max_Volume") + " " + statistic;
                break;
            case PEAK_FLOW:
                title = Messages.getString("OptimizationObjective_Statistic_Max_PeakDischarge") + " " + statistic;
                break;
            case PEAK_STAGE:
                title = Messages.getString("OptimizationObjective_Statistic_Max_PeakPool") + " " + statistic;
                break;
            case PRECIPITATION_TOTAL:
                title = Messages.getString("OptimizationObjective_Statistic_Max_PrecipitationTotal") + " " + statistic;
                break;
            default:
                title = "";
                break;
        }
        return title;
    }

    /**
     * Returns the desired title for the graph panel object view.
     *
     * @return the desired title for the graph panel object view.
     */
    protected abstract String getTitleText();

    /**
     * Returns a list of data elements for the graph object view to display.
     *
     * @param objectiveRes the optimization file object to pull data elements from.
     * @return the list of data elements for the graph object view to display.
     */
    protected abstract List<G2dData> buildSeries(OptimizationResultsFile objectiveRes);

    /**
     * Constructs all components necessary to display the data series.
     */
    protected abstract void buildContent();

    /**
     * Replaces the search listener with a new one for the objective's search method.
     */
    protected void createSearchListener()
    {
        // The old listener is detached first so that only one search listener listens at a time.
        if (searchListener != null)
        {
            searchListener.detach();
            searchListener = null;
        }
        searchListener = new ObjFunGraphSearchListener(objective.getSearchMethod(), this);
    }

    /**
     * Clears the resources associated with the ObjFunGraphSearchListener object.
     */
    protected void clearSearchListener()
    {
        // Does nothing if no search listener exists.
        if (searchListener != null)
        {
            searchListener.detach();
            searchListener = null;
        }
    }

    //======================================================================
    // Presentation Settings

    /**
     * Shows the plot properties dialog, with the program's icons on its curve spin buttons.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void showProperties()
    {
        // window is not always a Frame, for example when it is an internal frame. In that case the
        // main program frame owns the dialog.
        Frame frame;
        try
        {
            frame = (Frame) parentWindow;
        }
        catch (ClassCastException ex)
        {
            frame = Hms.hmsFrame();
        }
        PlotPropertiesDialog dialog = new PlotPropertiesDialog(frame, true);
        dialog.setTitle("Graph Properties");
        dialog.setG2dPanel(graphPanel);
        // Reaches into the dialog's component tree through its root pane and the first panel of
        // its layered pane, so this depends on how that dialog lays out its components.
        JLayeredPane pane = (JLayeredPane) ((JRootPane) dialog.getComponent(0)).getLayeredPane();
        JButton spinUp = findButton((JPanel) pane.getComponent(0), "curve_up");
        spinUp.setIcon(Icons.getIcon("GraphProperties_SpinUp"));
        JButton spinDown = findButton((JPanel) pane.getComponent(0), "curve_down");
        spinDown.setIcon(Icons.getIcon("GraphProperties_SpinDown"));
        dialog.pack();
        dialog.setVisible(true);
    }

    /**
     * Recursively searches for a button with a particular name in a container.
     */
    protected JButton findButton(JPanel panel, String name)
    {
        // Depth-first search. The first match wins, and null is returned when nothing has that
        // name.
        JButton button = null;
        final int componentCount = panel.getComponentCount();
        for (int i = 0; i < componentCount; i++)
        {
            // Every child is cast to JComponent, and every tab component to JPanel, so any other
            // component type here throws ClassCastException.
            JComponent component = (JComponent) panel.getComponent(i);
            if (component instanceof JPanel)
            {
                button = findButton((JPanel) component, name);
                if (button != null)
                    return button;
            }
            else if (component instanceof JTabbedPane)
            {
                JTabbedPane tabPane = (JTabbedPane) component;
                for (int j = 0; j < tabPane.getTabCount(); j++)
                {
                    button = findButton((JPanel) tabPane.getComponent(j), name);
                    if (button != null)
                        break;
                }
                if (button != null)
                    return button;
            }
            else if (component.getName() != null && component.getName().compareTo(name) == 0)
            {
                return (JButton) component;
            }
        }

        return button;
    }
}
