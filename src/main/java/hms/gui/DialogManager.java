package hms.gui;

import hms.Hms;
import hms.basin.task.ComputeRunBatch;
import hms.basin.task.DepthAreaBatchTask;
import hms.basin.task.ForecastBatchTask;
import hms.basin.task.MonteCarloRunTask;
import hms.basin.task.OpenRunEditorTask;
import hms.basin.task.OptimizationToggleTask;
import hms.gui.basin.ZonalOptEditor;
import hms.gui.basin.ZonalOptimizationWizard;
import hms.gui.forecast.ForecastAlternativeDialog;
import hms.gui.forecast.GraphWindow;
import hms.gui.results.DataDisplayInfo;
import hms.gui.results.EnsembleTableFrame;
import hms.gui.results.FrequencyCurveFrame;
import hms.gui.results.GraphDialog;
import hms.gui.results.GraphInternalFrame;
import hms.gui.results.JunctionGraphDialog;
import hms.gui.results.ObjFunSummaryFrame;
import hms.gui.results.ObjFunSummaryInternalFrame;
import hms.gui.results.ReservoirGraphDialog;
import hms.gui.results.ResultGraphDialog;
import hms.gui.results.ResultGraphFrame;
import hms.gui.results.ResultsPanel;
import hms.gui.results.SinkGraphFrame;
import hms.gui.results.SummaryFrame;
import hms.gui.results.SummaryInternalFrame;
import hms.gui.results.TimeSeriesResultsFrame;
import hms.gui.results.TimeSeriesResultsInternalFrame;
import hms.gui.results.UncertParamSampleFrame;
import hms.gui.results.UncertParamSampleInternalFrame;
import hms.gui.results.UncertaintyGraphFrame;
import hms.gui.results.UncertaintyGraphInternalFrame;
import hms.gui.workspace.MainFrame;
import hms.model.Project;
import hms.model.basin.BasinProxy;
import hms.model.basin.RouteMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesGroup;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.forecast.ForecastAlternative;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.objective.DataSeries;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ProjectBase;
import hms.model.sampling.UncertaintyAnalysis;
import hms.model.UncertaintyParameter;
import hms.results.ResultData;
import hms.util.PrintManager;
import hms.util.TaskRunner;

import app.model.basin.loss.LossMethod;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Opens the program's dialogs, editors and result windows, and keeps track of those that are
 * open: the element editors, the result windows, the forecast dialog and the wizards that can
 * only be open once. A window that closes tells the manager through {@link #unregister},
 * {@link #removeDialog} or {@link #remove}. Every member runs on the event dispatch thread.
 */
public class DialogManager {

    /** The open result windows and dialogs that report back when they close. */
    private final List<DialogClient> dialogs = new ArrayList<>();

    /** The open element editors. */
    private final List<BasinElementEditor> editors = new ArrayList<>();

    /** The graph windows opened here, which do not report back when they close. */
    private final List<ResultsWindow> graphWindows = new ArrayList<>();

    /** The open forecast dialog, or null. */
    private ForecastAlternativeDialog forecastDialog;

    /** The alternative of the open forecast dialog, or null. */
    private ForecastAlternative forecastAlternative;

    /** The open terrain data wizard, or null. */
    private TerrainDataWizard terrainWizard;

    /** The open HDF import wizard, or null. */
    private ImportHdfWizard hdfWizard;

    /** Whether a task runs that the windows must wait for. */
    private boolean busy;

    /**
     * Whether a compute's progress windows are opened without being shown, as a command-driven
     * run asks; the host follows the compute itself, yet the editors it opens are shown.
     */
    private boolean headless;

    /**
     * @return the main window, or null while none is shown
     */
    private static MainFrame owner() {
        return Hms.hmsFrame();
    }

    /**
     * Starts tracking a window that reports back through {@link #unregister} when it closes.
     *
     * @param dialog the window
     */
    public void register(DialogClient dialog) {
        if (dialog != null && !dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    /**
     * Stops tracking a window that closes.
     *
     * @param dialog the window
     */
    public void unregister(DialogClient dialog) {
        dialogs.remove(dialog);
    }

    /**
     * Stops tracking a result window that closes; the same as {@link #unregister}.
     *
     * @param dialog the window
     */
    public void removeDialog(DialogClient dialog) {
        unregister(dialog);
    }

    /**
     * Stops tracking an element editor that closes.
     *
     * @param editor the editor
     */
    public void remove(BasinElementEditor editor) {
        editors.remove(editor);
    }

    /**
     * Marks the program busy, or idle again, and shows it on the main window.
     *
     * @param busy whether a task runs
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
        if (owner() != null) {
            owner().getMainPanel().setBusy(busy);
        }
    }

    /**
     * @param headless whether a compute's progress windows are opened without being shown
     */
    public void setHeadless(boolean headless) {
        this.headless = headless;
    }

    /**
     * Closes every element editor without asking to save.
     */
    public void resetElementEditors() {
        for (BasinElementEditor editor : new ArrayList<>(editors)) {
            editor.closeEditor(false);
        }
        editors.clear();
    }

    /**
     * Closes every tracked result window.
     */
    public void resetResultViews() {
        for (DialogClient dialog : new ArrayList<>(dialogs)) {
            if (dialog instanceof ResultsWindow window) {
                window.close();
            }
        }
        dialogs.clear();
        for (ResultsWindow window : graphWindows) {
            window.close();
        }
        graphWindows.clear();
    }

    /**
     * Closes the open windows before another project or compute takes their place.
     *
     * @param closeEditors whether the element editors and the forecast dialog close too
     */
    public void resetDialogs(boolean closeEditors) {
        resetResultViews();
        if (closeEditors) {
            // The editors close before the project does, which saves it, so their edits are
            // applied first.
            commitEdits(true);
            resetElementEditors();
            if (forecastDialog != null) {
                forecastDialog.close(true);
                hideDialog();
            }
            // The progress windows of the project's computes close with its other windows.
            for (Window window : Window.getWindows()) {
                if (window instanceof ForecastDialog progress && window.isDisplayable()) {
                    progress.close();
                }
            }
        }
    }

    /**
     * Applies the pending edits of the open editors, so that a compute reads them.
     *
     * @param all whether the forecast dialog's edits are applied too
     */
    public void commitEdits(boolean all) {
        for (BasinElementEditor editor : new ArrayList<>(editors)) {
            editor.applyAllTabs();
        }
        // The editor below the explorer's tree holds edits too.
        if (Hms.hmsFrame() != null) {
            Hms.hmsFrame().getExplorer().applyEditors();
        }
        if (all && forecastDialog != null) {
            forecastDialog.apply();
        }
    }

    /**
     * Shows the editor of a basin element, bringing an open one to the front.
     *
     * @param basinName   the basin model's name
     * @param elementName the element's name
     * @param location    where the editor opens, or null for its own place
     * @return the editor, or null when the project has no such basin model or element
     */
    public BasinElementEditor showElementEditor(String basinName, String elementName, Point location) {
        for (BasinElementEditor editor : editors) {
            if (DataPaths.nameComparator().equals(editor.getBasinName(), basinName)
                    && DataPaths.nameComparator().equals(editor.getElementName(), elementName)) {
                editor.setVisible(true);
                editor.toFront();
                return editor;
            }
        }
        Project project = DataStore.getProject();
        BasinProxy basin = project == null ? null : project.getBasinProxy(basinName);
        if (basin == null) {
            return null;
        }
        // The editor follows its element from the start, so a name that is no element (a basin
        // model's own node, say) opens none.
        boolean found;
        try {
            found = basin.acquire().findElement(elementName) != null;
        } finally {
            basin.release();
        }
        if (!found) {
            return null;
        }
        BasinElementEditor editor = new BasinElementEditor(basin, elementName, location);
        // The editor is registered only once it is built, so one that failed to build is not
        // found and shown again; it lets go of its basin model.
        try {
            editor.buildLayout();
        } catch (RuntimeException ex) {
            editor.closeEditor(false);
            throw ex;
        }
        editors.add(editor);
        return editor;
    }

    /**
     * Opens the editor of the basin element that the map's user chose; see
     * {@link #showElementEditor}.
     *
     * @param basinName   the basin model's name
     * @param elementName the element's name
     * @param location    the screen point of the click
     * @return the editor, or null
     */
    public BasinElementEditor openEditor(String basinName, String elementName, Point location) {
        return showElementEditor(basinName, elementName, location);
    }

    /**
     * Opens the map of a basin model by making it the selected basin model.
     *
     * @param owner not used: the map opens on the main window's desktop
     * @param basin the basin model
     */
    public void showBasinDialog(Frame owner, BasinProxy basin) {
        DataStore.register(basin, DialogManager.class);
    }

    /**
     * Opens the project chooser, after the windows of the current project have closed.
     *
     * @param owner the window the chooser is shown over, or null for the main window
     */
    public void showProjectDialog(Frame owner) {
        resetDialogs(true);
        new OpenProjectDialog(owner != null ? owner : owner(), Hms.hmsEngine()).display();
    }

    /**
     * Opens the forecast dialog of an alternative: its loss, transform, baseflow, routing, snow
     * and reservoir settings. An open dialog of the same alternative is brought to the front;
     * one of another alternative closes first.
     *
     * @param owner       the window that owns the dialog, or null for the main window
     * @param alternative the forecast alternative
     * @return the dialog, or null without an alternative
     */
    private ForecastAlternativeDialog openForecastDialog(Frame owner, ForecastAlternative alternative) {
        if (alternative == null) {
            return null;
        }
        // The dialog's tabs follow the alternative's zone configurations, which the editor below
        // the explorer may hold unapplied.
        commitEdits(false);
        if (forecastDialog != null) {
            if (forecastAlternative == alternative) {
                forecastDialog.setVisible(true);
                forecastDialog.toFront();
                return forecastDialog;
            }
            forecastDialog.close(true);
        }
        Frame frame = owner != null ? owner : owner();
        forecastAlternative = alternative;
        forecastDialog = frame != null
                ? new ForecastAlternativeDialog(frame, DataStore.getProject(), alternative)
                : new ForecastAlternativeDialog(DataStore.getProject(), alternative);
        forecastDialog.build(); // build adds the tabs, then shows the dialog
        return forecastDialog;
    }

    /**
     * Opens the forecast dialog of an alternative.
     *
     * @param owner       the owning window, or null
     * @param alternative the forecast alternative
     */
    public void showForecastDialog(Frame owner, ForecastAlternative alternative) {
        openForecastDialog(owner, alternative);
    }

    /**
     * Opens the forecast dialog of an alternative, to show the values that an optimization
     * found; see {@link #setParameterValue}.
     *
     * @param owner       the owning window, or null
     * @param alternative the forecast alternative
     */
    public void showForecast(Frame owner, ForecastAlternative alternative) {
        openForecastDialog(owner, alternative);
    }

    /**
     * Opens the forecast dialog of an alternative at a point of the screen.
     *
     * @param alternative the forecast alternative
     * @param location    where the dialog opens, or null for its own place
     */
    public void showDialog(ForecastAlternative alternative, Point location) {
        ForecastAlternativeDialog dialog = openForecastDialog(null, alternative);
        if (dialog != null && location != null) {
            dialog.setLocation(location);
        }
    }

    /**
     * Opens the forecast dialog, in which the alternative is edited.
     *
     * @param alternative the forecast alternative
     * @param location    where the dialog opens, or null
     */
    public void showForecastAlternativeEditor(ForecastAlternative alternative, Point location) {
        showDialog(alternative, location);
    }

    /**
     * Opens the forecast dialog of the selected alternative, from which the alternatives are
     * managed. Without a selected alternative nothing opens.
     *
     * @param owner the owning window, or null
     */
    public void showForecastAlternativeManager(Frame owner) {
        if (DataStore.selectedComputeSpecification() instanceof ForecastAlternative alternative) {
            openForecastDialog(owner, alternative);
        }
    }

    /**
     * Opens the forecast dialog, whose tabs combine the adjustments of every method.
     *
     * @param owner       the owning window, or null
     * @param alternative the forecast alternative
     */
    public void showCombinedAdjustmentEditor(Frame owner, ForecastAlternative alternative) {
        openForecastDialog(owner, alternative);
    }

    /**
     * Opens the forecast dialog at the loss adjustments.
     *
     * @param alternative the forecast alternative
     * @param method      the loss method adjusted
     */
    public void showLossAdjustment(ForecastAlternative alternative, LossMethod method) {
        openForecastDialog(null, alternative);
    }

    /**
     * Opens the forecast dialog at the transform adjustments.
     *
     * @param alternative the forecast alternative
     * @param method      the transform method adjusted
     */
    public void showTransformAdjustment(ForecastAlternative alternative, TransformMethod method) {
        openForecastDialog(null, alternative);
    }

    /**
     * Opens the forecast dialog at the baseflow adjustments.
     *
     * @param alternative the forecast alternative
     * @param method      the baseflow method adjusted
     */
    public void showBaseflowAdjustment(ForecastAlternative alternative, BaseflowMethod method) {
        openForecastDialog(null, alternative);
    }

    /**
     * Opens the forecast dialog at the routing adjustments.
     *
     * @param alternative the forecast alternative
     * @param method      the routing method adjusted
     */
    public void showRoutingAdjustment(ForecastAlternative alternative, RouteMethod method) {
        openForecastDialog(null, alternative);
    }

    /**
     * Opens the forecast dialog at the snow adjustments.
     *
     * @param alternative the forecast alternative
     * @param method      the snow method adjusted
     */
    public void showSnowAdjustment(ForecastAlternative alternative, SnowMethod method) {
        openForecastDialog(null, alternative);
    }

    /**
     * Opens the forecast dialog, where the blending of observed and computed flow is set.
     *
     * @param owner       the owning window, or null
     * @param alternative the forecast alternative
     */
    public void showBlendingEditor(Window owner, ForecastAlternative alternative) {
        openForecastDialog(owner instanceof Frame frame ? frame : null, alternative);
    }

    /**
     * Puts a value into the open forecast dialog, as the optimization found it. Without an open
     * dialog nothing changes.
     *
     * @param name      the element or zone the value belongs to
     * @param parameter the parameter
     * @param value     the value as text
     */
    public void setParameterValue(String name, UncertaintyParameter parameter, String value) {
        if (forecastDialog != null) {
            forecastDialog.updatePanels(name, parameter, value);
        }
    }

    /**
     * Told by the forecast dialog that it has closed.
     */
    public void hideDialog() {
        forecastDialog = null;
        forecastAlternative = null;
    }

    /**
     * Opens the zonal optimization wizard of an alternative, whose sliders set the zone factors.
     *
     * @param owner       not used: the wizard places itself
     * @param alternative the forecast alternative
     */
    public void openSlidersDialog(Frame owner, ForecastAlternative alternative) {
        if (alternative != null) {
            new ZonalOptimizationWizard(alternative).showWizard();
        }
    }

    /**
     * Opens the zone configurations of the selected forecast alternative that uses a basin
     * model. Without such an alternative nothing opens.
     *
     * @param owner the owning window, or null for the main window
     * @param basin the basin model
     */
    public void showZoneConfigurationEditor(Frame owner, BasinProxy basin) {
        if (!(DataStore.selectedComputeSpecification() instanceof ForecastAlternative alternative)
                || basin == null
                || !DataPaths.nameComparator().equals(alternative.getBasinModelName(), basin.readName())) {
            return;
        }
        HmsDialog dialog = new HmsDialog(owner != null ? owner : owner());
        dialog.setTitle(basin.readName());
        dialog.getContentPane().add(new ZonalOptEditor(alternative), BorderLayout.CENTER);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    /**
     * Starts the compute of a simulation run, optimization, analysis or forecast; its progress
     * dialog opens as the compute starts.
     *
     * @param name the compute's name
     * @param type the kind of compute
     */
    public void openComputeDialog(String name, ComputeType type) {
        if (name == null || type == null) {
            return;
        }
        commitEdits(true);
        switch (type) {
            case RUN -> {
                ComputeRunBatch batch = new ComputeRunBatch(new ArrayList<>(List.of(name)));
                batch.setVisible(!headless);
                TaskRunner.submit(batch);
            }
            case FORECAST -> TaskRunner.submit(new ForecastBatchTask(Map.of(name,
                    String.valueOf(DataStore.getAlternativeName()))));
            case TRIAL -> {
                // The trial's own progress dialog, as a forecast's optimization opens it.
                OptimizationAnalysis trial = DataStore.getProject().getOptimizationManager().getAnalysis(name);
                if (trial != null) {
                    new OptimizationDialog(owner(), trial, owner()).setVisible(!headless);
                    TaskRunner.submit(new OptimizationToggleTask(name, true));
                }
            }
            case DEPTH_AREA -> TaskRunner.submit(new DepthAreaBatchTask(List.of(name)));
            case MONTE_CARLO -> TaskRunner.submit(new MonteCarloRunTask(name));
            case FREQUENCY_ANALYSIS -> {
                FrequencyAnalysis analysis = DataStore.getProject().getFrequencyAnalysisManager().getAnalysis(name);
                if (analysis != null) {
                    TaskRunner.submit(analysis::compute);
                }
            }
            case ENSEMBLE_ANALYSIS -> {
                EnsembleAnalysis analysis = DataStore.getProject().getEnsembleAnalysisManager().findAnalysis(name);
                if (analysis != null) {
                    TaskRunner.submit(analysis::compute);
                }
            }
            default -> openRunDialog(name, type);
        }
    }

    /**
     * Opens the run dialog of a compute, from which it is computed.
     *
     * @param name the compute's name
     * @param type the kind of compute
     */
    public void openRunDialog(String name, ComputeType type) {
        OpenRunEditorTask task = new OpenRunEditorTask(name, name);
        task.setVisible(!headless);
        TaskRunner.submit(task);
    }

    /**
     * @param type the kind of compute
     * @param name the compute's name
     * @return the compute, or null when the project has none
     */
    private static ProjectBase findCompute(ComputeType type, String name) {
        Project project = DataStore.getProject();
        ComputeSpecification spec = project == null ? null
                : project.getComputeSpecification(type.name(), name);
        return spec instanceof ProjectBase base ? base : null;
    }

    /**
     * @return the results of an element of a compute, or null when the store holds none
     */
    private static ResultData results(ComputeType type, String computeName, String variant, String analysis,
            String element) {
        return switch (type) {
            case RUN -> DataStore.getRunManager().getRunResult(computeName, element, false);
            case TRIAL -> DataStore.getTrialManager().getTrialResult(computeName, element, false);
            case FORECAST -> DataStore.getForecastManager().getForecastResult(computeName, variant, element, false);
            case DEPTH_AREA -> DataStore.getDepthAreaManager().getDepthAreaResult(computeName, analysis, element, false);
            case FREQUENCY_ANALYSIS -> DataStore.getFrequencyManager().getFrequencyResult(computeName, analysis,
                    element, variant, false);
            default -> null;
        };
    }

    /**
     * The display entries of several elements of one compute: one for each parameter among an
     * element's results, since the graph draws every series of the parameter an entry names.
     */
    private static List<DataDisplayInfo> displayInfos(ComputeType type, String computeName,
            String variant, String analysis, List<String> elementNames) {
        List<DataDisplayInfo> infos = new ArrayList<>();
        for (String element : elementNames) {
            ResultData results = results(type, computeName, variant, analysis, element);
            if (results == null) {
                continue;
            }
            Set<String> parameters = new HashSet<>();
            for (HmsTimeSeries series : results.getTimeSeries(SeriesGroup.ALL)) {
                if (parameters.add(series.cPart().toUpperCase())) {
                    infos.add(new DataDisplayInfo(type, computeName, variant, analysis, element, series.getDescriptor()));
                }
            }
        }
        return infos;
    }

    /**
     * @return the desktop of the main window, where result windows open unless the program
     *         settings have them open outside it; null for outside
     */
    private static JDesktopPane resultsDesktop() {
        return owner() == null || DataStore.getSettings().isDisplayResultsOutsideDesktop() ? null
                : owner().getMainPanel().getDesktop();
    }

    /**
     * Opens the result graph of several elements of a compute.
     *
     * @param type         the kind of compute
     * @param computeName  the compute's name
     * @param variant      the run variant, or empty
     * @param analysis     the analysis name, or empty
     * @param elementNames the elements
     */
    public void showGraphs(ComputeType type, String computeName, String variant, String analysis,
            List<String> elementNames) {
        // A junction or a sink alone gets its own graph, which shows the flows that enter it too; a
        // reservoir alone gets its storage and pool elevation above its flows.
        ProjectBase compute = findCompute(type, computeName);
        ResultData single = elementNames.size() == 1 && compute != null
                ? results(type, computeName, variant, analysis, elementNames.get(0)) : null;
        if (single != null && single.getElementType() == ElementType.JUNCTION) {
            JunctionGraphDialog dialog = new JunctionGraphDialog(compute, variant, analysis, elementNames.get(0));
            register(dialog);
            dialog.initContents();
            return;
        }
        if (single != null && single.getElementType() == ElementType.RESERVOIR) {
            ReservoirGraphDialog dialog = new ReservoirGraphDialog(compute, variant, analysis, elementNames.get(0));
            register(dialog);
            dialog.initContents();
            return;
        }
        if (single != null && single.getElementType() == ElementType.SINK) {
            SinkGraphFrame frame = new SinkGraphFrame(compute, variant, analysis, elementNames.get(0));
            register(frame);
            frame.showFrame();
            return;
        }
        List<DataDisplayInfo> infos = displayInfos(type, computeName, variant, analysis, elementNames);
        JDesktopPane desktop = resultsDesktop();
        if (type == ComputeType.FORECAST) {
            // The forecast package's own graph window, which fills itself from the list.
            GraphWindow window = new GraphWindow(null, infos);
            graphWindows.add(window);
            window.initialize();
        } else if (desktop != null) {
            GraphInternalFrame frame = new GraphInternalFrame();
            register(frame);
            desktop.add(frame);
            frame.initContents();
            frame.addData(infos);
        } else {
            // initialize fills the graph and shows the window; the data queue up behind it.
            GraphDialog dialog = new GraphDialog();
            register(dialog);
            dialog.initialize();
            dialog.addData(infos);
        }
    }

    /**
     * Opens the snowmelt graph of several elements of a compute: the same graph window, which
     * shows the snow results among the element's series.
     *
     * @param type         the kind of compute
     * @param computeName  the compute's name
     * @param variant      the run variant, or empty
     * @param analysis     the analysis name, or empty
     * @param elementNames the elements
     */
    public void showSnowMeltGraphs(ComputeType type, String computeName, String variant,
            String analysis, List<String> elementNames) {
        showGraphs(type, computeName, variant, analysis, elementNames);
    }

    /**
     * Opens the time-series table of each of several elements of a compute.
     *
     * @param type         the kind of compute
     * @param computeName  the compute's name
     * @param variant      the run variant, or empty
     * @param analysis     the analysis name, or empty
     * @param elementNames the elements
     */
    public void showTimeSeriesTables(ComputeType type, String computeName, String variant,
            String analysis, List<String> elementNames) {
        ProjectBase compute = findCompute(type, computeName);
        if (compute == null) {
            return;
        }
        JDesktopPane desktop = resultsDesktop();
        for (String element : elementNames) {
            // The frame hands its arguments on as the variant, the analysis point and the element.
            if (desktop != null) {
                TimeSeriesResultsInternalFrame frame = new TimeSeriesResultsInternalFrame(compute, variant, analysis, element);
                register(frame);
                desktop.add(frame);
                frame.populate();
            } else {
                TimeSeriesResultsFrame frame = new TimeSeriesResultsFrame(compute, variant, analysis, element);
                register(frame);
                frame.populate();
            }
        }
    }

    /**
     * Opens the summary table of each of several elements of a compute.
     *
     * @param type         the kind of compute
     * @param computeName  the compute's name
     * @param variant      the run variant, or empty
     * @param analysis     the analysis name, or empty
     * @param elementNames the elements
     */
    public void showSummaryTables(ComputeType type, String computeName, String variant,
            String analysis, List<String> elementNames) {
        ProjectBase compute = findCompute(type, computeName);
        if (compute == null) {
            return;
        }
        JDesktopPane desktop = resultsDesktop();
        for (String element : elementNames) {
            if (desktop != null) {
                SummaryInternalFrame frame = new SummaryInternalFrame(compute, variant, analysis, element);
                register(frame);
                desktop.add(frame);
                frame.populate();
            } else {
                SummaryFrame frame = new SummaryFrame(compute, variant, analysis, element);
                register(frame);
                frame.populate();
            }
        }
    }

    /**
     * Opens the calibration summary table of a compute: the statistics of each element compared
     * with its observed flow.
     *
     * @param computeName the compute's name
     * @param type        the kind of compute
     */
    public void showCalibrationTable(String computeName, ComputeType type) {
        showGlobalSummary(computeName, type, true);
    }

    /**
     * Opens the summary of all the elements of a compute.
     *
     * @param computeName the compute's name
     * @param type        the kind of compute
     * @param calibration true for the calibration statistics, false for the peaks and volumes
     */
    public void showGlobalSummary(String computeName, ComputeType type, boolean calibration) {
        ProjectBase compute = findCompute(type, computeName);
        if (compute == null) {
            return;
        }
        SummaryFrame frame = new SummaryFrame(compute, calibration);
        register(frame);
        frame.populate();
    }

    /**
     * Opens the objective function summary of an objective variable of an optimization trial.
     *
     * @param trial    the trial
     * @param variable the objective variable
     */
    public void showObjectiveFunctionSummary(OptimizationAnalysis trial, DataSeries variable) {
        JDesktopPane desktop = resultsDesktop();
        if (desktop != null) {
            ObjFunSummaryInternalFrame frame = new ObjFunSummaryInternalFrame(trial, variable);
            register(frame);
            desktop.add(frame);
            frame.buildContent();
        } else {
            ObjFunSummaryFrame frame = new ObjFunSummaryFrame(trial, variable);
            register(frame);
            frame.buildContent();
        }
    }

    /**
     * Opens the graphs of an objective variable of an optimization trial: computed and observed
     * over time, against each other, and their residuals.
     *
     * @param trial    the trial
     * @param variable the objective variable
     */
    public void showResultGraph(OptimizationAnalysis trial, DataSeries variable) {
        JDesktopPane desktop = resultsDesktop();
        if (desktop != null) {
            ResultGraphFrame frame = new ResultGraphFrame(trial, variable);
            register(frame);
            desktop.add(frame);
            frame.buildGraph();
        } else {
            ResultGraphDialog dialog = new ResultGraphDialog(trial, variable);
            register(dialog);
            dialog.initContents();
        }
    }

    /**
     * Opens the optimized parameters of a trial: a summary of the trial and a table of each
     * parameter's starting and optimized values.
     *
     * @param trial the trial
     */
    public void showOptimizedParameters(OptimizationAnalysis trial) {
        new ResultsHost(trial, resultsDesktop());
    }

    /**
     * Opens the graph of a statistic series of an element of an uncertainty analysis.
     *
     * @param analysis the analysis
     * @param element  the element
     * @param series   the kind of series, the statistic's mean
     */
    public void showUncertaintyGraph(UncertaintyAnalysis analysis, String element, SeriesDescriptor series) {
        JDesktopPane desktop = resultsDesktop();
        if (desktop != null) {
            UncertaintyGraphInternalFrame frame = new UncertaintyGraphInternalFrame(analysis, element, series);
            register(frame);
            desktop.add(frame);
            frame.buildGraph();
        } else {
            UncertaintyGraphFrame frame = new UncertaintyGraphFrame(analysis, element, series);
            register(frame);
            frame.initContents();
        }
    }

    /**
     * Opens the frequency curve of a computed frequency analysis.
     *
     * @param analysis the analysis
     * @param graph    true for the graph, false for the table
     */
    public void showFrequencyCurve(FrequencyAnalysis analysis, boolean graph) {
        FrequencyCurveFrame frame = new FrequencyCurveFrame(analysis, graph);
        register(frame);
        frame.populate();
    }

    /**
     * Opens the table of the statistics an ensemble analysis keeps of a kind of series at one of
     * its analysis points.
     *
     * @param analysis the analysis
     * @param point    the analysis point
     * @param series   the kind of series
     */
    public void showEnsembleTable(EnsembleAnalysis analysis, String point, SeriesDescriptor series) {
        EnsembleTableFrame frame = new EnsembleTableFrame(analysis, point, series);
        register(frame);
        frame.populate();
    }

    /**
     * Opens the table of the values an uncertainty analysis sampled for one of its parameters.
     *
     * @param analysis the analysis
     * @param index    the parameter's place among the analysis' parameters, from 0
     */
    public void showUncertaintySamples(UncertaintyAnalysis analysis, int index) {
        JDesktopPane desktop = resultsDesktop();
        if (desktop != null) {
            UncertParamSampleInternalFrame frame = new UncertParamSampleInternalFrame(analysis, index);
            register(frame);
            desktop.add(frame);
            frame.rebuildContent();
        } else {
            UncertParamSampleFrame frame = new UncertParamSampleFrame(analysis, index);
            register(frame);
            frame.rebuildContent();
        }
    }

    /**
     * Opens the terrain data wizard, or brings the open one to the front.
     */
    public void showTerrainWizard() {
        if (terrainWizard == null) {
            terrainWizard = owner() != null ? new TerrainDataWizard(owner()) : new TerrainDataWizard();
            terrainWizard.showDeferred();
        } else {
            terrainWizard.toFront();
        }
    }

    /**
     * Told by the terrain data wizard that it has closed.
     */
    public void clearTerrainWizard() {
        terrainWizard = null;
    }

    /**
     * Opens the HDF import wizard of the project, or brings the open one to the front.
     */
    public void showImportHdfWizard() {
        if (hdfWizard == null) {
            hdfWizard = owner() != null ? new ImportHdfWizard(owner(), DataStore.getProject())
                    : new ImportHdfWizard(DataStore.getProject());
            // The wizard lays out its first page and shows itself.
            hdfWizard.buildUi();
        } else {
            hdfWizard.toFront();
        }
    }

    /**
     * Told by the HDF import wizard that it has closed.
     */
    public void importHdfWizardClosed() {
        hdfWizard = null;
    }

    /**
     * The window of the optimized parameters of a trial, whose panel comes without a window of
     * its own: inside the main window, or on its own when the settings have result windows
     * outside it. Closing it releases the panel.
     */
    private static final class ResultsHost implements ResultsWindow {

        private final ResultsPanel panel;
        private final Component window;

        ResultsHost(OptimizationAnalysis trial, JDesktopPane desktop) {
            panel = new ResultsPanel(this, trial);
            if (desktop != null) {
                JInternalFrame frame = new JInternalFrame(panel.getTitle(), true, true, true, true);
                frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                frame.addInternalFrameListener(new InternalFrameAdapter() {
                    @Override
                    public void internalFrameClosing(InternalFrameEvent e) {
                        panel.closeOwner();
                    }
                });
                frame.add(panel);
                frame.pack();
                desktop.add(frame);
                window = frame;
            } else {
                JFrame frame = new JFrame(panel.getTitle());
                frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        panel.closeOwner();
                    }
                });
                frame.add(panel);
                frame.pack();
                window = frame;
            }
            window.setVisible(true);
        }

        @Override
        public void close() {
            window.setVisible(false);
            if (window instanceof JInternalFrame frame) {
                frame.dispose();
            } else {
                ((JFrame) window).dispose();
            }
        }

        @Override
        public void print() {
            PrintManager.print(panel, true);
        }
    }
}
