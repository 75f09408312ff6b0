package hms.gui.workspace;

import hms.Messages;
import hms.geo.Terrain;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataStore;
import hms.model.met.MetFile;
import hms.model.project.ComputeSpecification;
import hms.model.project.ProjectBase;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import hms.gui.explorer.ExplorerPanel;

/**
 * The controller of the main window. Its adapters hear the project manager, the program
 * settings, the project and the selections, and it turns what they report into changes of the
 * window: the title, the explorer's trees, the basin map, the compute buttons and the toolbars.
 * Selections that it makes itself are sent with this class as sender, so that its own adapter
 * does not apply them twice.
 */
class MainFrameController {

    /** Logs what the adapters fail on. */
    static final Logger LOGGER = Logger.getLogger(MainFrameController.class.getName());

    private final MainFrame frame;
    private final ProjectManager engine;
    private final WorkspacePane pane;

    /** The project shown, or null. */
    private Project shown;

    private ProjectManagerAdapter managerAdapter;
    private FrameSettingsAdapter settingsAdapter;
    private DataEventAdapter selectionAdapter;
    private DataTableAdapter pairedDataAdapter;
    private BasinSelectionAdapter basinSourceAdapter;
    private ProjectChangeAdapter projectAdapter;
    private ProjectTableAdapter runAdapter;
    private FlowTableAdapter uncertaintyAdapter;
    private GateAdapter trialAdapter;
    private ModelEventAdapter frequencyAdapter;
    private MetEventAdapter metAdapter;
    private ComputeAdapter computeBasinAdapter;
    private BasinNodeAdapter basinNodeAdapter;

    /** The selected basin model, acquired while its node adapter listens. */
    private BasinProxy selectedBasin;

    /**
     * @param frame  the main window, whose parts the controller changes
     * @param engine the project manager
     */
    MainFrameController(MainFrame frame, ProjectManager engine) {
        this.frame = frame;
        this.engine = engine;
        this.pane = new WorkspacePane(engine, this);
    }

    /**
     * Starts listening, once the window is built, and shows the project that is open already.
     */
    void start() {
        managerAdapter = new ProjectManagerAdapter(this, engine);
        settingsAdapter = new FrameSettingsAdapter(this, engine.programSettings());
        selectionAdapter = new DataEventAdapter(this);
        pairedDataAdapter = new DataTableAdapter(this, DataStore.pairedDataStore());
        basinSourceAdapter = new BasinSelectionAdapter(this, DataStore.getBasinSource());
        applyVisibleSetting(engine.programSettings().isDisplayToolbarFile());
        applyFullscreenSetting(engine.programSettings().isDisplayToolbarElements());
        applySelectedFrameNotificationSetting(engine.programSettings().isDisplayToolbarResults());
        applyViewOnlySetting(engine.programSettings().isDisplayToolbarSpatialResults());
        updateFrameTitle();
        updateComputeButtons();
    }

    /**
     * Stops listening, when the window closes.
     */
    void release() {
        detachProject();
        managerAdapter.detach();
        settingsAdapter.detach();
        selectionAdapter.release();
        pairedDataAdapter.release();
        basinSourceAdapter.release();
        releaseSelection();
        pane.dispose();
    }

    /**
     * @return the desktop and message pane
     */
    WorkspacePane workspacePane() {
        return pane;
    }

    /**
     * @return the explorer
     */
    private ExplorerPanel explorer() {
        return frame.getExplorer();
    }

    /**
     * Runs a change of the window on the event dispatch thread.
     */
    private static void later(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * Shows the project's name in the title. The window follows the project that the manager
     * holds: one opened since the last title is shown.
     */
    void updateFrameTitle() {
        later(() -> {
            Project current = engine.project();
            if (current != shown) {
                showProject(current);
                return;
            }
            String title = Messages.getString("MainFrame_Title");
            frame.setTitle(current == null ? title : title + " - " + current.name());
        });
    }

    /**
     * Shows a project in the window and follows its changes.
     *
     * @param project the project, or null
     */
    void showProject(Project project) {
        later(() -> {
            detachProject();
            shown = project;
            explorer().setProject(project);
            if (project != null) {
                pane.setProject(project);
                projectAdapter = new ProjectChangeAdapter(this, project);
                runAdapter = new ProjectTableAdapter(this, project.getRunManager());
                uncertaintyAdapter = new FlowTableAdapter(this, project.getMonteCarloManager());
                trialAdapter = new GateAdapter(this, project.getOptimizationManager());
                frequencyAdapter = new ModelEventAdapter(this, project.getFrequencyAnalysisManager());
            }
            updateFrameTitle();
            updateComputeButtons();
        });
    }

    /**
     * Stops the explorer following the computes of a project that begins to close: the closing
     * writes and releases them, and their results are gone by the time the explorer would load
     * them again.
     */
    void stopFollowingComputes() {
        explorer().stopFollowingComputes();
    }

    /**
     * Empties the window when the project closes.
     */
    void clearProject() {
        later(() -> {
            detachProject();
            releaseSelection();
            shown = null;
            explorer().reset();
            pane.closeMapFrame(false);
            pane.releaseProjectListeners();
            updateFrameTitle();
            updateComputeButtons();
        });
    }

    /**
     * Stops following the shown project.
     */
    private void detachProject() {
        if (projectAdapter != null) {
            projectAdapter.detach();
            runAdapter.release();
            uncertaintyAdapter.detach();
            trialAdapter.dispose();
            frequencyAdapter.release();
            projectAdapter = null;
        }
    }

    /**
     * Stops following the selected basin model, meteorologic model and compute basin.
     */
    private void releaseSelection() {
        if (basinNodeAdapter != null) {
            basinNodeAdapter.release();
            basinNodeAdapter = null;
        }
        if (selectedBasin != null) {
            selectedBasin.release();
            selectedBasin = null;
        }
        if (metAdapter != null) {
            metAdapter.detach();
            metAdapter = null;
        }
        if (computeBasinAdapter != null) {
            computeBasinAdapter.release();
            computeBasinAdapter = null;
        }
    }

    /**
     * Opens the map of the selected basin model, and follows its network.
     *
     * @param basin the basin model, or null to close the map
     */
    void selectBasin(BasinProxy basin) {
        later(() -> {
            if (basinNodeAdapter != null) {
                basinNodeAdapter.release();
                basinNodeAdapter = null;
            }
            if (selectedBasin != null) {
                selectedBasin.release();
                selectedBasin = null;
            }
            pane.onBasinSelected(basin);
            if (basin != null) {
                selectedBasin = basin;
                BasinModel model = basin.acquire();
                basinNodeAdapter = new BasinNodeAdapter(this, model.getNodeSource());
            }
        });
    }

    /**
     * Follows the terrain of the selected compute basin.
     *
     * @param basin the terrain basin
     */
    void selectComputeBasin(Terrain basin) {
        if (computeBasinAdapter != null) {
            computeBasinAdapter.release();
        }
        computeBasinAdapter = basin == null ? null : new ComputeAdapter(this, basin);
    }

    /**
     * Follows the selected meteorologic model, whose changes the map shows.
     *
     * @param metFile the meteorologic model
     */
    void selectMetFile(MetFile metFile) {
        if (metAdapter != null) {
            metAdapter.detach();
        }
        metAdapter = metFile == null ? null : new MetEventAdapter(this, metFile.getModel());
    }

    /**
     * Shows the selected compute selected in the explorer. Its messages reach the message pane
     * without help: ErrorProcessor hands every run's messages to the pane's listener.
     *
     * @param compute the compute
     */
    void selectCompute(ProjectBase compute) {
        later(() -> explorer().select(compute));
    }

    /**
     * Selects an element of the selected basin model in the explorer.
     *
     * @param name the element's name
     */
    void selectElement(String name) {
        later(() -> {
            if (selectedBasin == null) {
                return;
            }
            var node = explorer().getTree().findBasinElementNode(selectedBasin.readName(), name);
            if (node != null) {
                explorer().getTree().setSelectionPath(new TreePath(node.getPath()));
            }
        });
    }

    /** The map shows the element selection anew. */
    void refreshElementSelection() {
        later(frame::refresh);
    }

    /** The map shows the overland function anew. */
    void applyOverlandFunction() {
        later(frame::refresh);
    }

    /** The map shows the hydrologic flag anew. */
    void applyHydrologicFlag() {
        later(frame::refresh);
    }

    /** The explorer's trees are built anew. */
    void refreshTree() {
        later(() -> explorer().refresh());
    }

    /** The basin models' nodes are built anew. */
    void refreshBasinTree() {
        refreshTree();
    }

    /** The compute nodes are built anew. */
    void refreshComputeTree() {
        later(() -> explorer().refreshComputes());
    }

    /** The paired data nodes are built anew. */
    void refreshPairedDataTables() {
        refreshTree();
    }

    /** The control specifications' nodes are built anew. */
    void refreshControlSpecifications() {
        refreshTree();
    }

    /** A new uncertainty analysis shows in the trees. */
    void addFlowTableNode() {
        refreshTree();
    }

    /** A deleted uncertainty analysis leaves the trees. */
    void removeFlowTableNode() {
        refreshTree();
    }

    /** A renamed uncertainty analysis shows its new name. */
    void renameFlowTableNode(String oldName, String newName) {
        refreshTree();
    }

    /** A new optimization trial shows in the trees. */
    void addOptimizationNode() {
        refreshTree();
    }

    /** A deleted optimization trial leaves the trees. */
    void removeOptimizationNode() {
        refreshTree();
    }

    /** A renamed optimization trial shows its new name. */
    void renameOptimizationNode(String oldName, String newName) {
        refreshTree();
    }

    /** A new frequency analysis shows in the trees. */
    void addFrequencyNode() {
        refreshTree();
    }

    /** A deleted frequency analysis leaves the trees. */
    void removeFrequencyNode() {
        refreshTree();
    }

    /** A renamed frequency analysis shows its new name. */
    void renameFrequencyNode(String oldName, String newName) {
        refreshTree();
    }

    /** A new simulation run shows in the trees. */
    void addBasinModelNode() {
        refreshTree();
    }

    /** A deleted simulation run leaves the trees. */
    void removeBasinModelNode() {
        refreshTree();
    }

    /** A renamed simulation run shows its new name. */
    void renameBasinModelNode(String oldName, String newName) {
        refreshTree();
    }

    /** The map and explorer show the basin model anew. */
    void refreshBasinView() {
        later(frame::refresh);
    }

    /** The map shows the basin's elements anew. */
    void refreshBasinElements() {
        later(frame::refresh);
    }

    /** The map tools follow the basin model. */
    void refreshBasinToolbar() {
        later(frame::refresh);
    }

    /** The map shows the meteorologic model anew. */
    void refreshMetPanel() {
        later(frame::refresh);
    }

    /** The compute buttons follow the computes. */
    void refreshComputeSettings() {
        updateComputeButtons();
    }

    /** The compute buttons follow the trials. */
    void refreshOptimizationChoices() {
        updateComputeButtons();
    }

    /** The compute buttons follow the runs. */
    void refreshBasinModelChoices() {
        updateComputeButtons();
    }

    /** The compute buttons follow the runs' models. */
    void refreshRunChoices() {
        updateComputeButtons();
    }

    /** The compute menu follows the computes. */
    void refreshComputeMenus() {
        updateComputeButtons();
    }

    /** The compute toolbar follows the computes. */
    void refreshComputeToolbar() {
        updateComputeButtons();
    }

    /** The compute actions follow the computes. */
    void refreshComputeActions() {
        updateComputeButtons();
    }

    /** The compute status follows the computes. */
    void refreshComputeStatus() {
        updateComputeButtons();
    }

    /** The compute menu follows the selected compute. */
    void updateComputeMenu() {
        updateComputeButtons();
    }

    /**
     * Enables the compute buttons while a compute is selected: the run button for a simulation
     * run, the forecast button for a run or forecast.
     */
    void updateComputeButtons() {
        later(() -> {
            ComputeSpecification spec = shown == null ? null : DataStore.selectedComputeSpecification();
            frame.computeButton.setEnabled(spec != null);
            frame.runButton.setEnabled(spec != null
                    && spec.computeType() == hms.model.project.ComputeType.RUN);
            frame.forecastButton.setEnabled(spec != null
                    && (spec.computeType() == hms.model.project.ComputeType.RUN
                    || spec.computeType() == hms.model.project.ComputeType.FORECAST));
        });
    }

    /** The compute buttons name the selected compute. */
    void updateComputeTitle() {
        later(() -> {
            ComputeSpecification spec = DataStore.selectedComputeSpecification();
            String tip = Messages.getString("MainFrame_Compute");
            frame.computeButton.setToolTipText(spec == null ? tip : tip + " " + spec.getName());
        });
    }

    /** Shows or hides the file toolbar. */
    void applyVisibleSetting(boolean visible) {
        later(() -> frame.fileToolbar.setVisible(visible));
    }

    /** Shows or hides the map tools toolbar. */
    void applyFullscreenSetting(boolean visible) {
        later(() -> frame.elementsToolbar.setVisible(visible));
    }

    /** Shows or hides the compute toolbar. */
    void applySelectedFrameNotificationSetting(boolean visible) {
        later(() -> frame.resultsToolbar.setVisible(visible));
    }

    /** The map shows or hides its annotations. */
    void applyLockSetting(boolean visible) {
        later(frame::refresh);
    }

    /** Shows or hides the time slider. */
    void applyViewOnlySetting(boolean visible) {
        later(() -> frame.spatialToolbar.setVisible(visible));
    }

    /**
     * Told by the pane that the map of a basin model closed: the selection of it ends.
     *
     * @param basinName   the basin model's name
     * @param immediately whether the map closed at once
     */
    void mapFrameClosed(String basinName, boolean immediately) {
        if (selectedBasin != null && hms.model.data.DataPaths.nameComparator().equals(selectedBasin.readName(), basinName)) {
            if (basinNodeAdapter != null) {
                basinNodeAdapter.release();
                basinNodeAdapter = null;
            }
            selectedBasin.release();
            selectedBasin = null;
        }
    }
}
