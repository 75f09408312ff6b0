package hms.gui.workspace;

import hms.Hms;
import hms.Icons;
import hms.Messages;
import hms.basin.task.ElementAddTask;
import hms.basin.task.DeleteProjectTask;
import hms.basin.task.ProjectCopyTask;
import hms.basin.task.ProjectCreateTask;
import hms.basin.task.ProjectImportTask;
import hms.convert.MigrationDialogs;
import hms.gui.DialogManager;
import hms.gui.Hec1ImportDialog;
import hms.gui.correlation.CorrelationDialog;
import hms.gui.element.ElementController;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.k.editors.BasinTypeContext;
import hms.gui.maricopa.GreenAmptKsatStep;
import hms.gui.maricopa.MaricopaClarkWizard;
import hms.gui.maricopa.MaricopaMuskingumCungeWizard;
import hms.gui.maricopa.MaricopaMuskingumWizard;
import hms.gui.maricopa.NormalDepthWizard;
import hms.gui.observed.ObservedDataFrame;
import hms.gui.report.standard.StandardReportDialog;
import hms.gui.results.DepthAreaSummaryFrame;
import hms.gui.results.ObjFunSummaryFrame;
import hms.gui.results.UncertParamSampleFrame;
import hms.gui.results.timeslider.TimeSliderPanel;
import hms.gui.results.timeslider.TimeSliderState;
import hms.gui.statsreport.StatisticsReportDialog;
import hms.gui.usgs.UsgsGageDataQueryFrame;
import hms.map.LocationQueryTool;
import hms.map.MapInteractionTool;
import hms.map.MapPanel;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.CategoryType;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.ReachElement;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.OutflowMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.RouteMethod;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.erosion.SedimentRoutingMethod;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataStore;
import hms.model.forecast.ForecastAlternative;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.project.ComputeSpecification;
import hms.model.project.ElementType;
import hms.model.sampling.UncertaintyAnalysis;
import hms.util.TaskRunner;
import hms.util.tasks.OpenHelpTask;

import app.model.basin.loss.LossMethod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The program's main window: the explorer on the left; on the right the desktop with the basin
 * map and the result windows above the message pane; the toolbars with the map tools, the
 * computes and the time slider above; and the menu bar, from which every job of the program is
 * reached. Its controller, {@link MainFrameController}, keeps it in step with the project. The result
 * windows on the desktop report to it, so that a closed one leaves the desktop.
 */
public class MainFrame extends WorkspaceFrame implements InternalFrameListener {

    /** The explorer on the left. */
    final ExplorerPanel explorer;

    /** The desktop and the message pane. */
    final WorkspacePane workspacePane;

    /** The time slider of the spatial results. */
    final TimeSliderPanel timeSlider;

    /** The toolbar with the project's file actions. */
    final JToolBar fileToolbar = new JToolBar();

    /** The toolbar with the map tools. */
    final JToolBar elementsToolbar = new JToolBar();

    /** The toolbar with the compute actions. */
    final JToolBar resultsToolbar = new JToolBar();

    /** The toolbar with the time slider. */
    final JToolBar spatialToolbar = new JToolBar();

    /** The compute buttons, enabled while a compute is selected. */
    final JButton computeButton;
    final JButton runButton;
    final JButton forecastButton;

    /** The map tool buttons, numbered as {@link #selectTool(int)} numbers them. */
    private final JToggleButton[] toolButtons = new JToggleButton[4];

    /** Keeps the window in step with the project. */
    final MainFrameController controller;

    /**
     * Create the main window. {@link Hms#hmsFrame()} is still null while this runs, so nothing
     * here reaches the window through it.
     */
    public MainFrame() {
        super(new Dimension(1200, 800));
        setTitle(Messages.getString("MainFrame_Title"));
        setIconImage(Icons.getIcon("PROG_16").getImage());
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });

        explorer = new ExplorerPanel();
        timeSlider = new TimeSliderPanel();
        controller = new MainFrameController(this, Hms.hmsEngine());
        workspacePane = controller.workspacePane();

        JSplitPane mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, explorer, workspacePane);
        mainSplit.setDividerLocation(300);
        workspacePane.setResizeWeight(0.8);

        fileToolbar.add(button("PROG_New", "MainFrame_NewProject", e -> newProject()));
        fileToolbar.add(button("PROG_Open", "MainFrame_OpenProject", new OpenDialogAction()));
        fileToolbar.add(button("PROG_Save", "MainFrame_SaveProject", e -> saveProject()));

        ButtonGroup tools = new ButtonGroup();
        ActionListener[] toolActions = {new ToolbarAction7(), new ToolbarAction8(),
            new ToolbarAction9(), new ToolbarAction10()};
        for (int i = 0; i < toolButtons.length; i++) {
            int number = i + 7;
            toolButtons[i] = new JToggleButton(Icons.getIcon("TB_Tool" + number));
            toolButtons[i].setToolTipText(Messages.getString("MainFrame_Tool" + number));
            toolButtons[i].addActionListener(toolActions[i]);
            tools.add(toolButtons[i]);
            elementsToolbar.add(toolButtons[i]);
        }

        computeButton = button("TB_Compute", "MainFrame_Compute", new ComputeAction());
        runButton = button("TB_Run", "MainFrame_Run", new RunAction());
        forecastButton = button("TB_Forecast", "MainFrame_Forecast", new ForecastAction());
        resultsToolbar.add(computeButton);
        resultsToolbar.add(runButton);
        resultsToolbar.add(forecastButton);

        spatialToolbar.add(timeSlider);

        JPanel toolbars = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        toolbars.add(fileToolbar);
        toolbars.add(elementsToolbar);
        toolbars.add(resultsToolbar);
        toolbars.add(spatialToolbar);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolbars, BorderLayout.NORTH);
        getContentPane().add(mainSplit, BorderLayout.CENTER);
        setJMenuBar(createMenuBar());

        controller.start();
    }

    /**
     * A toolbar button.
     */
    private static JButton button(String icon, String tip, ActionListener action) {
        JButton button = new JButton(Icons.getIcon(icon));
        button.setToolTipText(Messages.getString(tip));
        button.addActionListener(action);
        return button;
    }

    /**
     * A menu item.
     */
    private static JMenuItem item(JMenu menu, String key, ActionListener action) {
        JMenuItem item = new JMenuItem(Messages.getString(key));
        item.addActionListener(action);
        menu.add(item);
        return item;
    }

    /**
     * A menu item whose window works on the open project's models: with no project open it does
     * nothing.
     */
    private static JMenuItem projectItem(JMenu menu, String key, ActionListener action) {
        return item(menu, key, e -> {
            if (DataStore.getProject() != null) {
                action.actionPerformed(e);
            }
        });
    }

    /**
     * A menu item that does what a compute button does, and is enabled while the button is: the
     * button's action needs the compute that enables it.
     */
    private static JMenuItem item(JMenu menu, String key, JButton button) {
        JMenuItem item = item(menu, key, e -> button.doClick(0));
        item.setEnabled(button.isEnabled());
        button.addPropertyChangeListener("enabled", e -> item.setEnabled(button.isEnabled()));
        return item;
    }

    /**
     * @return the dialog manager
     */
    private static DialogManager dialogs() {
        return Hms.hmsDialogManager();
    }

    /**
     * @return the menu bar: file, components, parameters, compute, results and help
     */
    private JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();

        JMenu file = new JMenu(Messages.getString("MainFrame_File"));
        item(file, "MainFrame_NewProject", e -> newProject());
        item(file, "MainFrame_OpenProject", new OpenDialogAction());
        item(file, "MainFrame_SaveProject", e -> saveProject());
        // The project's windows close first, as before a project is opened or created.
        item(file, "MainFrame_CloseProject", e -> {
            dialogs().resetDialogs(true);
            TaskRunner.submit(() -> Hms.hmsEngine().closeProject());
        });
        file.addSeparator();
        item(file, "MainFrame_ImportHec1", e -> {
            if (DataStore.getProject() != null) {
                new Hec1ImportDialog(this, DataStore.getProject()).open();
            }
        });
        item(file, "MainFrame_ImportHdf", e -> {
            if (DataStore.getProject() != null) {
                dialogs().showImportHdfWizard();
            }
        });
        item(file, "MainFrame_MigrateDss", e -> MigrationDialogs.showMigrationDialog());
        projectItem(file, "MainFrame_ImportBasin", e -> importComponent(0, "basin"));
        projectItem(file, "MainFrame_ImportMet", e -> importComponent(1, "met"));
        projectItem(file, "MainFrame_ImportControl", e -> importComponent(2, "control"));
        file.addSeparator();
        projectItem(file, "MainFrame_CopyProject", e -> copyProject());
        projectItem(file, "MainFrame_RenameProject", e -> renameProject());
        projectItem(file, "MainFrame_DeleteProject", e -> deleteProject());
        projectItem(file, "MainFrame_BackupProject", e -> projectJob(() -> Hms.hmsEngine().backupProject()));
        projectItem(file, "MainFrame_RestoreProject", e -> {
            if (JOptionPane.showConfirmDialog(this, Messages.getString("MainFrame_RestoreConfirm"),
                    Messages.getString("MainFrame_RestoreProject"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                projectJob(() -> Hms.hmsEngine().restoreProject());
            }
        });
        file.addSeparator();
        item(file, "MainFrame_Exit", e -> exit());
        bar.add(file);

        JMenu components = new JMenu(Messages.getString("MainFrame_Components"));
        projectItem(components, "MainFrame_TerrainData", e -> dialogs().showTerrainWizard());
        projectItem(components, "MainFrame_UsgsGageData", e -> new UsgsGageDataQueryFrame().setVisible(true));
        item(components, "MainFrame_ObservedData", e -> {
            BasinProxy basin = DataStore.getSelectedBasin();
            if (basin != null) {
                new ObservedDataFrame(basin, Set.of());
            }
        });
        item(components, "MainFrame_CreateElement", e -> createElement());
        item(components, "MainFrame_ElementEditor", e -> openSelectedElementEditor());
        bar.add(components);

        JMenu parameters = new JMenu(Messages.getString("MainFrame_Parameters"));
        List<JMenu> tables = List.of(
                methodMenu(parameters, "MainFrame_CanopyParameters", CanopyMethod.values()),
                methodMenu(parameters, "MainFrame_SurfaceParameters", SurfaceMethod.values()),
                methodMenu(parameters, "MainFrame_LossParameters", LossMethod.values()),
                methodMenu(parameters, "MainFrame_TransformParameters", TransformMethod.values()),
                methodMenu(parameters, "MainFrame_BaseflowParameters", BaseflowMethod.values()),
                methodMenu(parameters, "MainFrame_SnowParameters", SnowMethod.values()),
                methodMenu(parameters, "MainFrame_ErosionParameters", ErosionMethod.values()),
                methodMenu(parameters, "MainFrame_RoutingParameters", RouteMethod.values()),
                methodMenu(parameters, "MainFrame_SedimentParameters", SedimentRoutingMethod.values()));
        // A table lists the elements of the selected basin model, so its menus wait for one.
        parameters.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                tables.forEach(menu -> menu.setEnabled(DataStore.getSelectedBasin() != null));
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        parameters.addSeparator();
        projectItem(parameters, "MainFrame_ClarkWizard", e -> new MaricopaClarkWizard().showWizard());
        projectItem(parameters, "MainFrame_GreenAmptWizard", e -> new GreenAmptKsatStep().initWizard());
        projectItem(parameters, "MainFrame_MuskingumWizard", e -> new MaricopaMuskingumWizard().display());
        projectItem(parameters, "MainFrame_MuskingumCungeWizard", e -> new MaricopaMuskingumCungeWizard().showWizard());
        projectItem(parameters, "MainFrame_NormalDepthWizard", e -> new NormalDepthWizard().showWizard());
        projectItem(parameters, "MainFrame_TerrainWizard", e -> new hms.gui.maricopa.TerrainPanel().showWizard());
        item(parameters, "MainFrame_ZonalOptimization", e -> {
            if (DataStore.selectedComputeSpecification() instanceof ForecastAlternative forecast) {
                dialogs().openSlidersDialog(this, forecast);
            }
        });
        bar.add(parameters);

        JMenu compute = new JMenu(Messages.getString("MainFrame_ComputeMenu"));
        item(compute, "MainFrame_Compute", computeButton);
        item(compute, "MainFrame_Run", runButton);
        item(compute, "MainFrame_Forecast", forecastButton);
        item(compute, "MainFrame_ForecastDialog", e -> {
            if (DataStore.selectedComputeSpecification() instanceof ForecastAlternative forecast) {
                dialogs().showForecastDialog(this, forecast);
            }
        });
        item(compute, "MainFrame_Correlation", e -> {
            if (DataStore.selectedComputeSpecification() instanceof UncertaintyAnalysis event) {
                // A sampler chosen in the editor joins its copula once the edit is applied.
                dialogs().commitEdits(false);
                CorrelationDialog.show(this, event);
            }
        });
        bar.add(compute);

        JMenu results = new JMenu(Messages.getString("MainFrame_Results"));
        item(results, "MainFrame_CalibrationSummary", e -> {
            ComputeSpecification spec = DataStore.selectedComputeSpecification();
            if (spec != null) {
                dialogs().showCalibrationTable(spec.getName(), spec.computeType());
            }
        });
        item(results, "MainFrame_DepthAreaSummary", e -> {
            if (DataStore.selectedComputeSpecification() instanceof DepthAreaAnalysis analysis) {
                DepthAreaSummaryFrame frame = new DepthAreaSummaryFrame(analysis);
                dialogs().register(frame);
                workspacePane.getDesktop().add(frame);
                frame.setVisible(true);
            }
        });
        item(results, "MainFrame_ObjectiveSummary", e -> {
            // As in the results tree, only a direct search has an objective function summary.
            if (DataStore.selectedComputeSpecification() instanceof OptimizationAnalysis trial
                    && trial.isDirectSearch() && !trial.getObjectiveVariables().isEmpty()) {
                ObjFunSummaryFrame frame = new ObjFunSummaryFrame(trial, trial.getObjectiveVariables().get(0));
                dialogs().register(frame);
                frame.buildContent();
            }
        });
        item(results, "MainFrame_UncertaintySamples", e -> {
            if (DataStore.selectedComputeSpecification() instanceof UncertaintyAnalysis event) {
                UncertParamSampleFrame frame = new UncertParamSampleFrame(event, 0);
                dialogs().register(frame);
                frame.rebuildContent();
            }
        });
        item(results, "MainFrame_StandardReport", e -> new StandardReportDialog());
        item(results, "MainFrame_StatisticsReport", e -> new StatisticsReportDialog());
        results.addSeparator();
        item(results, "MainFrame_CloseResults", e -> dialogs().resetResultViews());
        bar.add(results);

        JMenu help = new JMenu(Messages.getString("MainFrame_Help"));
        item(help, "MainFrame_HelpContents", e -> TaskRunner.submit(new OpenHelpTask(DataStore.getHelpLocation())));
        bar.add(help);
        return bar;
    }

    /**
     * A submenu with one item for each method of a process, none and unspecified left out: each
     * opens the global parameter table of the elements of the selected basin model that use the
     * method, the selected elements shown first.
     *
     * @param menu    the Parameters menu
     * @param key     the submenu's label
     * @param methods the methods of the process
     * @return the submenu
     */
    private JMenu methodMenu(JMenu menu, String key, CategoryType[] methods) {
        JMenu submenu = new JMenu(Messages.getString(key));
        for (CategoryType method : methods) {
            String name = ((Enum<?>) method).name();
            if (name.endsWith("NONE") || name.startsWith("UNSPECIFIED") || name.equals("UNDEFINED")) {
                continue;
            }
            JMenuItem item = new JMenuItem(method.getDisplayName());
            item.addActionListener(e -> openParameterTable(method));
            submenu.add(item);
        }
        menu.add(submenu);
        return submenu;
    }

    /**
     * Opens the global parameter table of a method for the selected basin model; with none
     * selected there is nothing to show.
     *
     * @param method the method
     */
    private void openParameterTable(Object method) {
        BasinProxy basin = DataStore.getSelectedBasin();
        if (basin == null) {
            return;
        }
        var selectedNames = Arrays.stream(DataStore.getElements()).filter(Objects::nonNull)
                .map(BasinElement::getName).toList();
        ElementController.open(basin, new BasinTypeContext(basin, method, selectedNames));
    }

    /**
     * Asks for the kind and name of a new element and adds it to the selected basin model, with
     * the program's default methods, where its map shows it; the explorer shows it as the model
     * reports it.
     */
    private void createElement() {
        BasinProxy basin = DataStore.getSelectedBasin();
        if (basin == null) {
            return;
        }
        ElementType[] kinds = {ElementType.SUBBASIN, ElementType.REACH, ElementType.JUNCTION,
            ElementType.RESERVOIR, ElementType.DIVERSION, ElementType.SOURCE, ElementType.SINK};
        Object kind = JOptionPane.showInputDialog(this, Messages.getString("MainFrame_ElementKind"),
                Messages.getString("MainFrame_CreateElement"), JOptionPane.QUESTION_MESSAGE, null, kinds, kinds[0]);
        if (kind == null) {
            return;
        }
        String name = JOptionPane.showInputDialog(this, Messages.getString("MainFrame_ElementName"));
        if (name == null || name.isBlank()) {
            return;
        }
        ElementAddTask task = new ElementAddTask(basin, name.trim(), "");
        task.setKind((ElementType) kind);
        TaskRunner.submit(() -> {
            if (task.execute() == 0) {
                // The new element's methods are told to the editors and tables, which are shown on
                // the event thread, and its map shows it apart from the others.
                SwingUtilities.invokeLater(() -> {
                    BasinModel model = basin.acquire();
                    try {
                        BasinElement element = model.findElement(name.trim());
                        applyDefaultMethods(element);
                        MapPanel map = getMapPanel();
                        if (map != null && map.getModel() == model) {
                            map.placeElement(element);
                        }
                    } finally {
                        basin.release();
                    }
                });
            }
            return null;
        });
    }

    /**
     * Gives a new subbasin or reach the methods that the program settings name as defaults, and a
     * new reservoir its route.
     *
     * @param element the new element
     */
    private static void applyDefaultMethods(BasinElement element) {
        ProgramSettings settings = Hms.hmsEngine().programSettings();
        if (element instanceof Subbasin subbasin) {
            subbasin.canopyElement(settings.getDefaultCanopyMethod());
            subbasin.surfaceElement(settings.getDefaultSurfaceMethod());
            subbasin.lossElement(settings.getDefaultLossMethod());
            subbasin.transformElement(settings.getDefaultTransformMethod());
            subbasin.baseflowElement(settings.getDefaultBaseflowMethod());
        } else if (element instanceof ReachElement reach) {
            reach.setRouteMethod(settings.getDefaultRouteMethod());
        } else if (element instanceof ReservoirElement reservoir) {
            // The settings name no default for a reservoir; its editor shows the route's curves
            // and observed inflow, so a new one is routed through an outflow curve.
            reservoir.setRouteMethod(OutflowMethod.OUTFLOW_CURVE);
        }
    }

    /**
     * Opens the editor of the element selected in the explorer.
     */
    private void openSelectedElementEditor() {
        BasinProxy basin = DataStore.getSelectedBasin();
        Object selected = explorer.getTree().getLastSelectedPathComponent();
        if (basin != null && selected != null) {
            dialogs().showElementEditor(basin.readName(), selected.toString(), null);
        }
    }

    /**
     * Asks for a new project's name and folder, and creates it.
     */
    private void newProject() {
        String name = JOptionPane.showInputDialog(this, Messages.getString("MainFrame_NewProjectName"));
        if (name == null || name.isBlank()) {
            return;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File folder = chooser.getSelectedFile();
        dialogs().resetDialogs(true);
        // The program's project task creates it; the default time interval stays as set.
        TaskRunner.submit(new ProjectCreateTask(name.trim(), new File(folder, name.trim()).getPath(), "",
                DataStore.getSettings().defaultInterval()));
    }

    /**
     * Copies the open project under a name the user gives, into a folder of that name in the
     * folder the user picks; the copy becomes the open project and joins the list of projects.
     */
    private void copyProject() {
        String name = JOptionPane.showInputDialog(this, Messages.getString("MainFrame_NewProjectName"));
        if (name == null || name.isBlank()) {
            return;
        }
        JFileChooser chooser = new JFileChooser(new File(DataStore.getProject().projectDirectory()).getParentFile());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File folder = new File(chooser.getSelectedFile(), name.trim());
            projectJob(new ProjectCopyTask(name.trim(), folder.getPath(), "")::doWork);
        }
    }

    /**
     * Renames the open project. Its files move to a folder of the new name beside its folder,
     * since the engine deletes the files under the old name once they are copied: a name whose
     * folder is the project's own is left alone.
     */
    private void renameProject() {
        Project project = DataStore.getProject();
        Object name = JOptionPane.showInputDialog(this, Messages.getString("MainFrame_NewProjectName"),
                Messages.getString("MainFrame_RenameProject"), JOptionPane.QUESTION_MESSAGE, null, null, project.name());
        if (name != null && !name.toString().isBlank()) {
            File folder = new File(new File(project.projectDirectory()).getParentFile(), name.toString().trim());
            if (folder.equals(new File(project.projectDirectory()))) {
                return;
            }
            projectJob(() -> Hms.hmsEngine().renameProject(name.toString().trim(), folder.getPath(), ""));
        }
    }

    /**
     * Deletes the open project once the user chooses how much of it goes: only its entry in the
     * list of projects, its component files too, or all its files with the data.
     */
    private void deleteProject() {
        String[] choices = {Messages.getString("MainFrame_DeleteProjectList"),
            Messages.getString("MainFrame_DeleteProjectComponents"), Messages.getString("MainFrame_DeleteProjectAll")};
        int choice = JOptionPane.showOptionDialog(this, Messages.getString("MainFrame_DeleteProjectConfirm"),
                Messages.getString("MainFrame_DeleteProject"), JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE, null, choices, null);
        if (choice >= 0) {
            projectJob(new DeleteProjectTask(choice > 0, choice > 1)::execute);
        }
    }

    /**
     * Runs a job of the engine that closes the open project, off the event thread, once the
     * project's windows are closed as before a project is opened.
     *
     * @param job the job
     */
    private void projectJob(Callable<Integer> job) {
        dialogs().resetDialogs(true);
        TaskRunner.submit(job);
    }

    /**
     * Copies a basin model, meteorologic model or control specification file that the user picks
     * into the open project, under the name its file gives, through the program's import task.
     *
     * @param type      0 for a basin model, 1 for a meteorologic model, 2 for a control
     * @param extension the extension of the files offered
     */
    private void importComponent(int type, String extension) {
        JFileChooser chooser = new JFileChooser(DataStore.getPreferences().getLastDirectory());
        chooser.setFileFilter(new FileNameExtensionFilter("*." + extension, extension));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            ProjectImportTask task = new ProjectImportTask(type, chooser.getSelectedFile().getPath(), "");
            TaskRunner.submit(() -> {
                task.importData();
                SwingUtilities.invokeLater(explorer::refresh);
                return null;
            });
        }
    }

    /**
     * Saves the project with its components and pending changes, and the program's list of
     * projects.
     */
    private void saveProject() {
        dialogs().commitEdits(true);
        TaskRunner.submit(() -> {
            Project project = Hms.hmsEngine().project();
            if (project != null) {
                project.saveAll();
            }
            Hms.hmsEngine().saveValues();
        });
    }

    /**
     * Closes the window and ends the program: the engine saves the settings and closes the
     * project.
     */
    private void exit() {
        saveBounds();
        dialogs().resetDialogs(true);
        Hms.shutdownInterface();
        Hms.shutdownEngine();
        System.exit(0);
    }

    @Override
    public void dispose() {
        controller.release();
        super.dispose();
    }

    /**
     * @return the explorer
     */
    public ExplorerPanel getExplorer() {
        return explorer;
    }

    /**
     * @return the explorer; the same as {@link #getExplorer()}
     */
    public ExplorerPanel getExplorerPanel() {
        return explorer;
    }

    /**
     * @return the desktop and message pane
     */
    public WorkspacePane getMainPanel() {
        return workspacePane;
    }

    /**
     * @return the map of the open basin model, or null while no map is open
     */
    public MapPanel getMapPanel() {
        return workspacePane.getMap();
    }

    /**
     * @return the map, as {@link #getMapPanel()}
     */
    public MapPanel mapPanel() {
        return getMapPanel();
    }

    /**
     * @return the map's view, as {@link #getMapPanel()}
     */
    public MapPanel getMapView() {
        return getMapPanel();
    }

    /**
     * @return the state of the time slider: the spatial results shown on the map
     */
    public TimeSliderState getTimeSlider() {
        return timeSlider.getState();
    }

    /**
     * @return the view of the spatial results, which holds the results file of the active run
     */
    public TimeSliderPanel getResultsView() {
        return timeSlider;
    }

    /**
     * @return the project shown, or null
     */
    public Project getProject() {
        return DataStore.getProject();
    }

    /**
     * Makes a map tool the active tool of the map and shows it chosen in the toolbar: tool 8
     * queries locations, the others select, move and pan with the interaction tool.
     *
     * @param tool the tool's number, 7 to 10
     */
    public void selectTool(int tool) {
        if (tool >= 7 && tool <= 10) {
            toolButtons[tool - 7].setSelected(true);
        }
        MapPanel map = getMapPanel();
        if (map != null) {
            map.setActiveTool(tool == 8 ? new LocationQueryTool() : new MapInteractionTool());
        }
    }

    /**
     * A result window on the desktop closed: it leaves the desktop, which would hold it
     * otherwise.
     */
    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
        workspacePane.getDesktop().remove(e.getInternalFrame());
        workspacePane.getDesktop().repaint();
    }

    @Override
    public void internalFrameOpened(InternalFrameEvent e) {
        // Nothing to do: the window was added to the desktop by whoever opened it.
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
        // The window decides itself whether it closes.
    }

    @Override
    public void internalFrameIconified(InternalFrameEvent e) {
        // The desktop shows the icon.
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent e) {
        // The desktop shows the window again.
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
        // The desktop selects the window.
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent e) {
        // The desktop selects another window.
    }

    /**
     * Repaints the map and the explorer after the model changed.
     */
    public void refresh() {
        MapPanel map = getMapPanel();
        if (map != null) {
            map.refresh();
        }
        explorer.repaint();
        controller.updateComputeButtons();
    }
}
