package hms.gui.explorer;

import hms.NodeType;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.basin.task.ApplyDataSourceTask;
import hms.basin.task.DelineateTask;
import hms.basin.task.ElementCopyTask;
import hms.basin.task.ElementCreateTask;
import hms.basin.task.MetDataDeleteTask;
import hms.basin.task.FrequencyAnalysisCopyTask;
import hms.basin.task.FrequencyAnalysisCreateTask;
import hms.basin.task.ModelDataExportTask;
import hms.basin.task.MonteCarloUpdateTask;
import hms.basin.task.OptimizationCreateBuilder;
import hms.basin.task.OptimizationDeleteTask;
import hms.basin.task.OptimizationCopyTask;
import hms.basin.task.OptimizationRenameTask;
import hms.basin.task.PairedDataWriteTask;
import hms.basin.task.ParameterGridCreateTask;
import hms.basin.task.RunConfigBuilder;
import hms.basin.task.SlopeAspectTask;
import hms.basin.task.SolarShadingTask;
import hms.basin.task.TimeSeriesGageWriteTask;
import hms.geo.Terrain;
import hms.gui.DialogManager;
import hms.gui.actions.TimeWindowDialog;
import hms.gui.combo.GageTypeChooser;
import hms.gui.results.DataDisplayInfo;
import hms.gui.widgets.ObjectToggleItem;
import hms.model.ModelBase;
import hms.model.Project;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaAnalysisManager;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.EnergyBudgetSubbasin;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataType;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.forecast.ForecastAlternative;
import hms.model.forecast.ForecastManager;
import hms.model.forecast.gridded.ForecastVariable;
import hms.model.forecast.gridded.GfsSource;
import hms.model.forecast.gridded.GriddedForecastImporter;
import hms.model.forecast.gridded.GriddedImporterBuilder;
import hms.model.forecast.gridded.GriddedSource;
import hms.model.forecast.gridded.HrrrSource;
import hms.model.forecast.gridded.NamSource;
import hms.model.forecast.gridded.RtmaSource;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.met.MetFile;
import hms.model.met.MeteorologicModel;
import hms.model.objective.DataSeries;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.SearchType;
import hms.model.project.ComputeSpecification;
import hms.model.project.ControlInfo;
import hms.model.project.RunManager;
import hms.model.project.SimulationRun;
import hms.model.project.TimingControl;
import hms.model.sampling.AnalysisVariable;
import hms.model.sampling.UncertaintyAnalysis;
import hms.shading.ReconditioningTile;
import hms.shading.TerrainReconditioner;
import hms.util.BasinXmlWriter;
import hms.util.TaskRunner;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * The popup menu of an explorer node: it creates, copies, renames and deletes the project's
 * components, opens their editors, computes the computes and opens the results, as far as the
 * node's kind allows. Every menu ends with the help.
 */
class ExplorerPopupMenu extends JPopupMenu {

    /**
     * The days of the year a terrain's solar shading is computed for: the mean day of each month,
     * whose sun stands for the month's.
     */
    private static final List<Integer> MONTH_DAYS = List.of(17, 47, 75, 105, 135, 162, 198, 228, 258, 288, 318, 344);

    private final JTree tree;
    private final ProjectListTreeNode node;

    /**
     * @param explorer the explorer the tree belongs to
     * @param tree     the tree the node stands in
     * @param node     the node the menu acts on
     */
    ExplorerPopupMenu(ExplorerPanel explorer, JTree tree, ProjectListTreeNode node) {
        this.tree = tree;
        this.node = node;
        // The menu's actions work on the component as edited below the tree, as the terrain
        // chosen for a basin model that is then delineated.
        explorer.applyEditors();
        Project project = DataStore.getProject();
        String name = node.getName();
        ControlInfo info = node.getControlInfo();

        if (project != null) {
            switch (node.getType()) {
                case BASIN_MANAGER -> item("Explorer_CreateBasin", e -> create(
                        newName -> perform(new ElementCreateTask(NodeType.BASIN, newName, "")), false));
                case BASIN -> {
                    BasinProxy basin = project.getBasinProxy(name);
                    item("Explorer_Open", e -> DataStore.register(basin, ExplorerPanel.class));
                    item("Explorer_Copy", e -> create(newName -> perform(
                            new ElementCopyTask(NodeType.BASIN, name, newName, basin.readDescription())), false));
                    item("Explorer_Rename", e -> rename());
                    item("Explorer_Delete", e -> delete(() -> project.deleteBasin(name)));
                    item("Explorer_ImportOutlets", e -> {
                        JFileChooser chooser = new JFileChooser(DataStore.getPreferences().getLastDirectory());
                        if (chooser.showOpenDialog(tree) == JFileChooser.APPROVE_OPTION) {
                            String path = chooser.getSelectedFile().getPath();
                            TaskRunner.submit(() -> DelineateTask.importOutlets(basin, path));
                        }
                    });
                    item("Explorer_Delineate", e -> TaskRunner.submit(new DelineateTask(Hms.hmsFrame(), basin)));
                    item("Explorer_ExportData", e -> exportData(basin.acquire(), basin::release));
                    item("Explorer_ExportXml", e -> exportXml(basin));
                    addSeparator();
                    toggle("Explorer_ToggleOne", basin, new BasinToggleOneListener(this));
                    toggle("Explorer_ToggleTwo", basin, new BasinToggleTwoListener(this));
                }
                case MET -> {
                    MetFile met = project.getMetProxy(name);
                    item("Explorer_Copy", e -> create(newName -> perform(
                            new ElementCopyTask(NodeType.MET, name, newName, met.getDescription())), true));
                    item("Explorer_Rename", e -> rename());
                    item("Explorer_Delete", e -> delete(() -> project.deleteMet(name)));
                    item("Explorer_ExportGrid", e -> new ExportDialog(met.getModel()).setVisible(true));
                    item("Explorer_ExportData", e -> exportData(met.acquireModel(), met::release));
                }
                case CONTROL -> {
                    item("Explorer_Copy", e -> create(newName -> perform(
                            new ElementCopyTask(NodeType.CONTROL, name, newName, info.getDescription())), true));
                    item("Explorer_Rename", e -> rename());
                    item("Explorer_Delete", e -> delete(() -> project.deleteControl(name)));
                }
                case SUBBASIN, REACH, RESERVOIR, JUNCTION, DIVERSION, SOURCE, SINK -> {
                    String basinName = ((ProjectListTreeNode) node.getParent()).getName();
                    if (!(node instanceof ExplorerNode)) {
                        item("Explorer_OpenEditor", e -> dialogs().showElementEditor(basinName, name, null));
                    }
                }
                // An energy budget snow, whose node is labelled with its method, is split into
                // elevation bands from its node below the subbasin's.
                case SNOW -> {
                    ProjectListTreeNode element = (ProjectListTreeNode) node.getParent();
                    String basinName = ((ProjectListTreeNode) element.getParent()).getName();
                    if (name.equals(SnowMethod.ENERGY_BUDGET.getDisplayName())) {
                        item("Explorer_AddElevationBand", e -> create(band -> addElevationBand(
                                project.getBasinProxy(basinName), element.getName(), band), false));
                    }
                }
                case GAGE -> {
                    NodeType group = ((ProjectListTreeNode) node.getParent()).getType();
                    item("Explorer_Copy", e -> copy(group,
                            DataStore.gageStore().findGage(name, group.getGageType()).getPartB(),
                            ExplorerPopupMenu::isGageNameFree, true));
                    item("Explorer_Rename", e -> rename());
                    item("Explorer_Delete", e -> delete(
                            () -> DataStore.gageStore().removeGage(name, group.getGageType())));
                }
                case TIME_WINDOW -> {
                    ProjectListTreeNode gage = (ProjectListTreeNode) node.getParent();
                    NodeType group = ((ProjectListTreeNode) gage.getParent()).getType();
                    SeriesRecord record = DataStore.gageStore().findGage(gage.getName(), group.getGageType());
                    item("Explorer_EditTimeWindow", e -> new TimeWindowDialog(Hms.hmsFrame(), record).open());
                    // The window's node is named by its label, which the task reads back as the
                    // window that it takes off the gage's list.
                    item("Explorer_Delete", e -> delete(() -> {
                        ApplyDataSourceTask task = new ApplyDataSourceTask(gage.getName(), group.getGageType());
                        task.setValue(name);
                        perform(task);
                    }));
                }
                case PAIRED_DATA_TABLE -> {
                    NodeType group = ((ProjectListTreeNode) node.getParent()).getType();
                    item("Explorer_Copy", e -> copy(group,
                            DataStore.getPairedData(name, group.getPairedDataType()).getDescription(),
                            newName -> DataStore.getPairedDataStore().isAvailable(group.getPairedDataType(), newName), false));
                    item("Explorer_Rename", e -> rename());
                    item("Explorer_Delete", e -> delete(
                            () -> DataStore.getPairedDataStore().removePairedData(name, group.getPairedDataType())));
                }
                case GRID -> {
                    NodeType group = ((ProjectListTreeNode) node.getParent()).getType();
                    item("Explorer_Copy", e -> copy(group,
                            DataStore.gridStore().getGrid(name, group.getGridType()).getDescription(),
                            newName -> DataStore.gridStore().isGridMissing(group.getGridType(), newName), true));
                    item("Explorer_Rename", e -> rename());
                    item("Explorer_Delete", e -> delete(
                            () -> DataStore.gridStore().removeGrid(name, group.getGridType())));
                }
                case TERRAIN -> {
                    item("Explorer_Copy", e -> copy(NodeType.TERRAIN,
                            DataStore.getTerrainStore().find(name).getDescription(),
                            newName -> DataStore.getTerrainStore().find(newName) == null, false));
                    item("Explorer_Rename", e -> rename());
                    item("Explorer_SlopeAspect", e -> TaskRunner.submit(new SlopeAspectTask(Hms.hmsFrame(), name)));
                    item("Explorer_SolarShading", e -> TaskRunner.submit(new SolarShadingTask(name, MONTH_DAYS)));
                    item("Explorer_Recondition", e -> recondition(name));
                }
                case OPTIMIZATION_TRIAL -> {
                    if (!(node instanceof ExplorerNode)) {
                        item("Explorer_AddTrialParameter", e -> addTrialParameter(name));
                        item("Explorer_Copy", e -> create(newName -> perform(new OptimizationCopyTask(name, newName)), true));
                        item("Explorer_Rename", e -> create(newName -> {
                            OptimizationRenameTask task = new OptimizationRenameTask(name);
                            task.setNewName(newName);
                            // The task gives the renamed trial a description; it keeps its own.
                            task.setNote(project.getOptimizationManager().getAnalysis(name).getDescription());
                            perform(task);
                        }, true));
                        item("Explorer_Delete", e -> delete(() -> perform(new OptimizationDeleteTask(name))));
                    }
                }
                // A trial parameter's node carries its number, from 1, below its trial's node.
                case TRIAL_PARAMETER -> {
                    if (((ProjectListTreeNode) node.getParent()).getControlInfo().getExtra() instanceof OptimizationAnalysis trial) {
                        item("Explorer_Delete", e -> delete(() -> trial.removeVariableAt(info.getData() - 1)));
                    }
                }
                case UNCERTAINTY_ANALYSIS -> {
                    if (!(node instanceof ExplorerNode) && info.getExtra() instanceof UncertaintyAnalysis analysis) {
                        item("Explorer_AddUncertaintyParameter", e -> addUncertaintyParameter(analysis));
                        item("Explorer_Rename", e -> create(newName -> {
                            MonteCarloUpdateTask task = new MonteCarloUpdateTask(name);
                            task.setTarget(newName);
                            // The task gives the renamed analysis a description; it keeps its own.
                            task.setNote(analysis.getDescription());
                            perform(task);
                        }, true));
                    }
                }
                // A forecast that the gridded import made stands with its meteorologic model and
                // grids under its own name; the program's data delete takes them and their files
                // with it. Any other forecast goes alone, its results with it.
                case FORECAST_ALTERNATIVE -> {
                    if (!(node instanceof ExplorerNode)) {
                        ForecastAlternative alternative = project.getForecastManager().findAlternative(name);
                        boolean imported = alternative != null && name.equals(alternative.getMetModelName())
                                && (!DataStore.gridStore().isGridMissing(DataType.PRECIPITATION, name)
                                || !DataStore.gridStore().isGridMissing(DataType.TEMPERATURE, name));
                        item("Explorer_Delete", e -> delete(imported ? new MetDataDeleteTask(name)
                                : () -> project.getForecastManager().removeAlternativeByName(name)));
                    }
                }
                // A project's first run, trial, forecast or uncertainty analysis is made from the
                // root of its computes, as a kind's folder shows only once one of it exists.
                case PROJECT -> {
                    if (tree == explorer.getComputeTree()) {
                        item("Explorer_CreateRun", e -> createRun(project));
                        createAnalysisItems(project, null);
                    }
                }
                default -> {
                    if (name.equals(ExplorerView.MET_FOLDER)) {
                        item("Explorer_CreateMet", e -> create(
                                newName -> perform(new ElementCreateTask(NodeType.MET, newName, "")), true));
                    } else if (name.equals(ExplorerView.CONTROL_FOLDER)) {
                        item("Explorer_CreateControl", e -> create(
                                newName -> perform(new ElementCreateTask(NodeType.CONTROL, newName, "")), true));
                    } else if (name.equals(ExplorerView.RUN_FOLDER)) {
                        item("Explorer_CreateRun", e -> createRun(project));
                    } else if (name.equals(ExplorerView.PAIRED_DATA_FOLDER) || node.getType().isPairedData()) {
                        item("Explorer_CreatePairedData", e -> createData(true));
                    } else if (name.equals(ExplorerView.GRID_FOLDER) || node.getType().isGrid()) {
                        item("Explorer_CreateGrid", e -> createData(false));
                    } else if (tree == explorer.getComputeTree()) {
                        createAnalysisItems(project, name);
                    } else if (name.equals(ExplorerView.TIME_SERIES_FOLDER)) {
                        item("Explorer_CreateGage", e -> createGage());
                    }
                }
            }
            if (info != null && info.getExtra() instanceof ComputeSpecification spec) {
                item("Explorer_Compute", e -> dialogs().openComputeDialog(spec.getName(), spec.computeType()));
                if (spec instanceof FrequencyAnalysis frequency) {
                    item("Explorer_AddOrdinate", e -> addOrdinate(project, frequency));
                }
            }
            if (node instanceof ExplorerNode result && result.isSelectable()) {
                item("Explorer_Open", e -> openResult(result));
            }
        }
        if (getComponentCount() > 0) {
            addSeparator();
        }
        JMenuItem help = new JMenuItem(Messages.getString("Explorer_Help"));
        help.addActionListener(new HelpActionListener(this));
        add(help);
    }

    /**
     * @return the program's dialog manager
     */
    private static DialogManager dialogs() {
        return Hms.hmsDialogManager();
    }

    /**
     * Runs one of the program's component tasks at once, on the event thread as the menu's other
     * changes, so that the tree is built anew only after it; the task reports its own failure.
     *
     * @param task the task
     */
    private static void perform(Callable<?> task) {
        try {
            task.call();
        } catch (Exception ex) {
            ErrorProcessor.notifyError(ex);
        }
    }

    /**
     * Adds an item.
     */
    private void item(String key, ActionListener action) {
        JMenuItem item = new JMenuItem(Messages.getString(key));
        item.addActionListener(action);
        add(item);
    }

    /**
     * Adds an item that toggles a display option of a basin model.
     */
    private void toggle(String key, BasinProxy basin, ActionListener listener) {
        ObjectToggleItem item = new ObjectToggleItem(Messages.getString(key), basin, false);
        item.addActionListener(listener);
        add(item);
    }

    /**
     * Makes a new item, or a copy, under a name the user gives. A new basin model is shown by
     * the explorer's listener as the project reports it, so the tree is built anew only for the
     * others.
     *
     * @param maker   makes the item under the new name
     * @param rebuild whether the tree is built anew afterwards
     */
    private void create(java.util.function.Consumer<String> maker, boolean rebuild) {
        String newName = JOptionPane.showInputDialog(tree, Messages.getString("Explorer_NewName"));
        if (newName != null && !newName.isBlank()) {
            maker.accept(newName.trim());
            if (rebuild) {
                Hms.hmsFrame().getExplorer().refresh();
            }
        }
    }

    /**
     * Copies the node's gage, paired data table, grid or terrain under a name the user gives,
     * with the original's description, through the program's copy task. A name that one of the
     * kind, or for a gage any gage, holds already is refused, as the copy of a model refuses it, so that the other keeps
     * its place and its description.
     *
     * @param kind        the kind the task copies: a gage's, table's or grid's is its folder's
     * @param description the original's description
     * @param free        whether a name is free for the copy
     * @param rebuild     whether the tree is built anew, for the kinds whose store's listener
     *                    adds no node
     */
    private void copy(NodeType kind, String description, Predicate<String> free, boolean rebuild) {
        create(newName -> {
            if (free.test(newName)) {
                perform(new ElementCopyTask(kind, node.getName(), newName, description));
            }
        }, rebuild);
    }

    /**
     * Makes a time-series gage of the type the user picks, under a name the user gives, through
     * the program's gage task; a name that a gage holds already makes nothing, so that gage keeps
     * its description, windows and values.
     */
    private void createGage() {
        GageTypeChooser types = new GageTypeChooser();
        if (JOptionPane.showConfirmDialog(tree, types, Messages.getString("Explorer_CreateGage"),
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            create(newName -> {
                if (isGageNameFree(newName)) {
                    perform(new TimeSeriesGageWriteTask(newName, "", types.selectedGageType()));
                }
            }, true);
        }
    }

    /**
     * Whether no gage of any kind holds a name: the project's gage file knows its gages by name
     * alone, so that a second gage of the name, of whatever kind, would spoil the reading of both.
     *
     * @param name the name
     * @return true when the name is free
     */
    private static boolean isGageNameFree(String name) {
        return Arrays.stream(GageType.values()).allMatch(type -> DataStore.gageStore().isNameAvailable(type, name));
    }

    /**
     * Makes an empty paired data table or grid under a name the user gives, of the kind the user
     * picks, through the program's tasks; below a kind's folder the kind is the folder's. A name
     * that one of the kind holds already makes nothing, as the paired data's own store refuses
     * it, so that a grid there keeps its file. The explorer shows a new table as the paired data
     * report it; for a grid the tree is built anew.
     *
     * @param paired true for a paired data table, false for a grid
     */
    private void createData(boolean paired) {
        List<NodeType> kinds = node.getType() != NodeType.UNDEFINED ? List.of(node.getType())
                : Arrays.stream(NodeType.values()).filter(paired ? NodeType::isPairedData : NodeType::isGrid)
                        .toList();
        List<String> labels = kinds.stream().map(kind -> Messages.getString("PE1_" + kind.name())).toList();
        String label = kinds.size() == 1 ? labels.get(0) : choose(paired ? "Explorer_CreatePairedData" : "Explorer_CreateGrid", labels);
        if (label != null) {
            NodeType kind = kinds.get(labels.indexOf(label));
            create(newName -> {
                if (paired || DataStore.gridStore().isGridMissing(kind.getGridType(), newName)) {
                    perform(paired ? new PairedDataWriteTask(newName, "", kind.getPairedDataType())
                            : new ParameterGridCreateTask(newName, "", kind.getGridType()));
                }
            }, !paired);
        }
    }

    /**
     * Makes a simulation run under a name the user gives, of the basin model, meteorologic model
     * and control specification the user picks, and writes the run file. The explorer shows the
     * run as the run manager reports it.
     *
     * @param project the open project
     */
    private void createRun(Project project) {
        RunManager runs = project.getRunManager();
        String newName = JOptionPane.showInputDialog(tree, Messages.getString("Explorer_NewName"));
        if (newName == null || runs.checkName(newName) > 0 || runs.getRun(newName.trim()) != null) {
            return;
        }
        String basin = choose("Explorer_RunBasin", project.getBasinNameList());
        String met = basin == null ? null : choose("Explorer_RunMet", project.getMetNameList());
        String control = met == null ? null
                : choose("Explorer_RunControl", project.controlList().stream().map(ControlInfo::getName).toList());
        if (control == null) {
            return;
        }
        SimulationRun run = new SimulationRun(newName.trim());
        run.setBasinName(basin);
        run.setMetName(met);
        run.setControlName(control);
        // Off the event thread, as the program's other model changes: the listeners then add the
        // run's nodes before the trees are built anew.
        TaskRunner.submit(() -> {
            runs.addRun(run);
            return runs.save();
        });
    }

    /**
     * Adds the items that make an optimization trial, a depth-area analysis, a forecast
     * alternative or an uncertainty analysis through the program's own creators: at the root of
     * the computes all of them, in a kind's folder the one of its kind. The explorer shows a trial as the optimization manager
     * reports it; for the others the tree is built anew.
     *
     * @param project the open project
     * @param folder  the folder's name, or null for the root
     */
    private void createAnalysisItems(Project project, String folder) {
        if (folder == null || folder.equals(ExplorerView.TRIAL_FOLDER)) {
            item("Explorer_CreateTrial", e -> createTrial(project));
        }
        if (folder == null || folder.equals(ExplorerView.DEPTH_AREA_FOLDER)) {
            item("Explorer_CreateDepthArea", e -> create(newName -> {
                DepthAreaAnalysisManager analyses = project.getDepthAreaAnalysisManager();
                if (analyses.getAnalysis(newName, false) == null) {
                    analyses.add(new DepthAreaAnalysis(newName, analyses));
                }
            }, true));
        }
        if (folder == null || folder.equals(ExplorerView.FORECAST_FOLDER)) {
            item("Explorer_CreateForecast", e -> create(newName -> {
                ForecastManager forecasts = project.getForecastManager();
                ForecastAlternative alternative = forecasts.createAlternative(newName, new HashMap<>());
                if (alternative != null) {
                    forecasts.addAlternative(alternative);
                }
            }, true));
            item("Explorer_ImportGriddedForecast", e -> create(newName -> importGriddedForecast(project, newName), false));
        }
        if (folder == null || folder.equals(ExplorerView.UNCERTAINTY_FOLDER)) {
            item("Explorer_CreateUncertainty", e -> create(
                    newName -> project.getMonteCarloManager().getOrCreate(newName), true));
        }
        if (folder == null || folder.equals(ExplorerView.FREQUENCY_FOLDER)) {
            item("Explorer_CreateFrequency", e -> create(newName -> createFrequency(project, newName), true));
        }
        if (folder == null || folder.equals(ExplorerView.ENSEMBLE_FOLDER)) {
            item("Explorer_CreateEnsemble", e -> create(newName -> createEnsemble(project, newName), true));
        }
    }

    /**
     * Imports a gridded forecast under a name the user gives, over the basin model and from the
     * sources and of the variables the user picks, through the program's importer: it downloads
     * the grids into a folder of that name in the project's data folder, makes the meteorologic
     * model and forecast alternative of that name and computes the forecast. The import runs off
     * the event thread; its failures go to the message list and the trees are built anew once the
     * forecast is made.
     *
     * @param project the open project
     * @param newName the name of the meteorologic model and forecast alternative
     */
    private void importGriddedForecast(Project project, String newName) {
        String basin = choose("Explorer_RunBasin", project.getBasinNameList());
        List<GriddedSource> all = List.of(GfsSource.create(), NamSource.create(), HrrrSource.create(), RtmaSource.create());
        List<String> sources = basin == null ? List.of()
                : chooseSeveral("Explorer_GriddedSources", all.stream().map(Object::toString).toList());
        List<String> variables = sources.isEmpty() ? List.of()
                : chooseSeveral("Explorer_GriddedVariables", Arrays.stream(ForecastVariable.values()).map(Enum::name).toList());
        if (variables.isEmpty()) {
            return;
        }
        GriddedImporterBuilder builder = GriddedForecastImporter.builder().basinName(basin).metName(newName)
                .outputDir(Paths.get(project.projectDirectory(), "data", newName).toString());
        // The sources are added in the order of the list, so that a forecast's grids win over an
        // analysis' where they overlap.
        all.stream().filter(source -> sources.contains(source.toString())).forEach(builder::dataset);
        variables.forEach(variable -> builder.variable(ForecastVariable.valueOf(variable)));
        GriddedForecastImporter importer = builder.build();
        importer.addListener(e -> {
            if (e.getPropertyName().equals("error")) {
                ErrorProcessor.notifyError(String.valueOf(e.getNewValue()), ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else if (e.getPropertyName().equals("complete")) {
                SwingUtilities.invokeLater(() -> Hms.hmsFrame().getExplorer().refresh());
            }
        });
        TaskRunner.submit(importer::run);
    }

    /**
     * Makes a frequency analysis of an element of the basin model the user picks, over the time
     * window of the control specification the user picks; its first ordinate, the program's own new
     * ordinate, takes the meteorologic model and the annual exceedance probability the user gives.
     *
     * @param project the open project
     * @param newName the analysis's name
     */
    private void createFrequency(Project project, String newName) {
        FrequencyAnalysisManager analyses = project.getFrequencyAnalysisManager();
        String basin = analyses.getAnalysis(newName) != null ? null : choose("Explorer_RunBasin", project.getBasinNameList());
        BasinProxy proxy = basin == null ? null : project.getBasinProxy(basin);
        List<String> elements = proxy == null ? List.of()
                : proxy.acquire().getElementList().stream().map(BasinElement::getName).toList();
        if (proxy != null) {
            proxy.release();
        }
        String element = choose("Explorer_FrequencyElement", elements);
        String controlName = element == null ? null
                : choose("Explorer_RunControl", project.controlList().stream().map(ControlInfo::getName).toList());
        TimingControl control = controlName == null ? null : project.findControl(controlName);
        if (control == null) {
            return;
        }
        analyses.add(new FrequencyAnalysis(newName));
        if (Integer.valueOf(0).equals(runTask(new FrequencyAnalysisCreateTask(newName)))) {
            hms.model.frequency.AnalysisPoint ordinate = lastOrdinate(analyses.getAnalysis(newName));
            ordinate.setBasinModelName(basin);
            ordinate.setElementName(element);
            ordinate.setTimeSeriesType(SeriesDescriptor.of(SeriesType.OUTFLOW));
            ordinate.setStartDate(control.getStartDateTime());
            ordinate.setEndDate(control.getEndDateTime());
            ordinate.setTimeInterval(control.getTimeInterval());
            nameOrdinate(project, analyses.getAnalysis(newName), ordinate);
        }
    }

    /**
     * Adds an ordinate to a frequency analysis through the program's copy of its first ordinate,
     * of the meteorologic model and annual exceedance probability the user gives.
     *
     * @param project  the open project
     * @param analysis the analysis
     */
    private void addOrdinate(Project project, FrequencyAnalysis analysis) {
        List<hms.model.frequency.AnalysisPoint> ordinates = analysis.getElements();
        if (!ordinates.isEmpty() && Integer.valueOf(0).equals(runTask(
                new FrequencyAnalysisCopyTask(analysis.getName(), ordinates.get(0).getOrdinateName())))) {
            nameOrdinate(project, analysis, lastOrdinate(analysis));
        }
    }

    /**
     * Gives an ordinate the meteorologic model and the annual exceedance probability the user
     * picks, and names it after its element and probability; the ordinate of a cancelled choice is
     * taken off the analysis again.
     */
    private void nameOrdinate(Project project, FrequencyAnalysis analysis, hms.model.frequency.AnalysisPoint ordinate) {
        ordinate.setOrdinateName(ordinate.getElementName());
        String met = choose("Explorer_RunMet", project.getMetNameList());
        String aep = met == null ? null : JOptionPane.showInputDialog(tree, Messages.getString("Explorer_FrequencyAep"));
        if (aep == null || aep.isBlank()) {
            analysis.removeElement(ordinate);
            return;
        }
        try {
            Double.parseDouble(aep.trim());
        } catch (NumberFormatException e) {
            // The curve is drawn at the probability, so text that is no number is refused.
            JOptionPane.showMessageDialog(tree, Messages.getString("PD_InvalidNumber") + ": " + aep,
                    Messages.getString("Explorer_FrequencyAep"), JOptionPane.WARNING_MESSAGE);
            analysis.removeElement(ordinate);
            return;
        }
        ordinate.setMetModelName(met);
        ordinate.setAep(aep.trim());
        ordinate.setOrdinateName(ordinate.getElementName() + " " + aep.trim());
    }

    /**
     * @return the ordinate the analysis holds last, the one just added
     */
    private static hms.model.frequency.AnalysisPoint lastOrdinate(FrequencyAnalysis analysis) {
        List<hms.model.frequency.AnalysisPoint> ordinates = analysis.getElements();
        return ordinates.get(ordinates.size() - 1);
    }

    /**
     * @return what the task answered, or null when it failed
     */
    private static Object runTask(Callable<?> task) {
        try {
            return task.call();
        } catch (Exception ex) {
            ErrorProcessor.notifyError(ex);
            return null;
        }
    }

    /**
     * Makes an ensemble analysis of the simulation runs the user picks, of the basin and
     * meteorologic models of the first of them, whose analysis points are the elements the user
     * picks of that basin model, each taking its outflow.
     *
     * @param project the open project
     * @param newName the analysis's name
     */
    private void createEnsemble(Project project, String newName) {
        List<String> members = chooseSeveral("Explorer_EnsembleMembers",
                project.getRunManager().getRuns().stream().map(SimulationRun::getName).toList());
        SimulationRun first = members.isEmpty() ? null : project.getRunManager().getRun(members.get(0));
        BasinProxy basin = first == null ? null : project.getBasinProxy(first.getBasinName());
        if (basin == null || project.getEnsembleAnalysisManager().findAnalysis(newName) != null) {
            return;
        }
        List<String> elements = basin.acquire().getElementList().stream().map(BasinElement::getName).toList();
        basin.release();
        EnsembleAnalysis analysis = new EnsembleAnalysis(newName);
        analysis.setBasinName(first.getBasinName());
        analysis.setMetName(first.getMetName());
        analysis.getMemberNames().addAll(members);
        for (String point : chooseSeveral("Explorer_EnsemblePoints", elements)) {
            analysis.addPoint(point).addTimeSeriesType(SeriesDescriptor.of(SeriesType.OUTFLOW));
        }
        project.getEnsembleAnalysisManager().add(analysis);
    }

    /**
     * @param key   the question
     * @param names the names to choose from
     * @return the names the user picked, none when the user cancels
     */
    private List<String> chooseSeveral(String key, List<String> names) {
        JList<String> list = new JList<>(names.toArray(new String[0]));
        int answer = JOptionPane.showConfirmDialog(tree, new JScrollPane(list), Messages.getString(key),
                JOptionPane.OK_CANCEL_OPTION);
        return answer == JOptionPane.OK_OPTION ? list.getSelectedValuesList() : List.of();
    }

    /**
     * Adds a parameter to a trial through the program's variable task, shows its node below the
     * trial's and opens the trial's editor anew, which has a tab for each parameter. A trial
     * whose search takes one parameter only refuses a second.
     *
     * @param trial the trial's name
     */
    private void addTrialParameter(String trial) {
        try {
            if (Integer.valueOf(0).equals(new RunConfigBuilder(trial).build().call())) {
                new AddTrialParameterAction(trial).run();
                tree.clearSelection();
                tree.setSelectionPath(new TreePath(node.getPath()));
            }
        } catch (Exception ex) {
            ErrorProcessor.notifyError(ex);
        }
    }

    /**
     * Adds an elevation band to a subbasin's energy budget snow and shows its node below the
     * snow's; a name that a band of the snow has already is left alone.
     *
     * @param basin    the basin model
     * @param subbasin the subbasin's name
     * @param band     the band's name
     */
    private void addElevationBand(BasinProxy basin, String subbasin, String band) {
        BasinModel model = basin.acquire();
        try {
            if (model.findElement(subbasin) instanceof Subbasin element
                    && element.getSnow() instanceof EnergyBudgetSubbasin snow
                    && snow.getBands().stream().noneMatch(existing -> existing.getName().equals(band))) {
                snow.addBand(band);
                element.setModified();
                new AddSnowElevationBandAction(basin.readName(), subbasin, band).run();
            }
        } finally {
            basin.release();
        }
    }

    /**
     * Adds a parameter to an uncertainty analysis and opens the analysis' editor anew, which has
     * a tab for each parameter.
     *
     * @param analysis the uncertainty analysis
     */
    private void addUncertaintyParameter(UncertaintyAnalysis analysis) {
        analysis.getAnalysisVariables().add(new AnalysisVariable(analysis));
        tree.clearSelection();
        tree.setSelectionPath(new TreePath(node.getPath()));
    }

    /**
     * Makes an optimization trial under a name the user gives, of the basin model and
     * meteorologic model the user picks, over the time window of the control specification the
     * user picks, since the trial's editor holds no time window of its own. It searches by the
     * simplex method, which its editor shows for a trial without a search.
     *
     * @param project the open project
     */
    private void createTrial(Project project) {
        String newName = JOptionPane.showInputDialog(tree, Messages.getString("Explorer_NewName"));
        String basin = newName == null || newName.isBlank() ? null
                : choose("Explorer_RunBasin", project.getBasinNameList());
        String met = basin == null ? null : choose("Explorer_RunMet", project.getMetNameList());
        String controlName = met == null ? null
                : choose("Explorer_RunControl", project.controlList().stream().map(ControlInfo::getName).toList());
        TimingControl control = controlName == null ? null : project.findControl(controlName);
        if (control == null) {
            return;
        }
        TaskRunner.submit(new OptimizationCreateBuilder(newName.trim()).withRunName(basin).withMetModelName(met)
                .withTimeInterval(control.getTimeInterval()).withStartTime(control.getStartDateTime())
                .withEndTime(control.getEndDateTime()).withSearchType(SearchType.SIMPLEX).build());
    }

    /**
     * @param key   the question
     * @param names the names to choose from
     * @return the chosen name, or null when there is none to choose or the user cancels
     */
    private String choose(String key, List<String> names) {
        return names.isEmpty() ? null : (String) JOptionPane.showInputDialog(tree, Messages.getString(key),
                Messages.getString("Explorer_CreateRun"), JOptionPane.QUESTION_MESSAGE, null, names.toArray(),
                names.get(0));
    }

    /**
     * Reconditions a terrain's elevations along the shapes of a file the user picks, as streams:
     * the terrain under and around them rises by the amounts the user gives, negative ones
     * lowering it. The reconditioned raster takes the place of the terrain's elevations.
     *
     * @param terrainName the terrain's name
     */
    private void recondition(String terrainName) {
        Terrain terrain = DataStore.findBasin(terrainName);
        JFileChooser chooser = new JFileChooser(DataStore.getPreferences().getLastDirectory());
        if (terrain == null || chooser.showOpenDialog(tree) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        JTextField buffers = new JTextField("2");
        JTextField total = new JTextField("0");
        JTextField last = new JTextField("0");
        Object[] fields = {Messages.getString("Explorer_Recondition_Buffers"), buffers,
            Messages.getString("Explorer_Recondition_Total"), total,
            Messages.getString("Explorer_Recondition_Final"), last};
        if (JOptionPane.showConfirmDialog(tree, fields, Messages.getString("Explorer_Recondition"),
                JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        ReconditioningTile tile;
        try {
            tile = new ReconditioningTile(chooser.getSelectedFile().getPath(),
                    Integer.parseInt(buffers.getText().trim()), Float.parseFloat(total.getText().trim()),
                    Float.parseFloat(last.getText().trim()));
        } catch (NumberFormatException ex) {
            ErrorProcessor.notifyError(ex.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
            return;
        }
        TaskRunner.submit(() -> {
            // Written beside the elevations first, as the reconditioner reads them while it writes.
            Path elevations = Paths.get(terrain.getFilePath());
            Path reconditioned = elevations.resolveSibling(terrainName + ".reconditioned.tif");
            try {
                TerrainReconditioner.builder().path(elevations.toString()).projection(reconditioned.toString())
                        .tiles(List.of(tile)).build().run();
                Files.move(reconditioned, elevations, StandardCopyOption.REPLACE_EXISTING);
                DataStore.getBasinSource().fireUpdated(terrain);
            } catch (IOException ex) {
                ErrorProcessor.notifyError(ex.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
            }
        });
    }

    /**
     * Starts editing the node's name in the tree; the cell editor carries out the rename.
     */
    private void rename() {
        tree.startEditingAtPath(new TreePath(node.getPath()));
    }

    /**
     * Copies the records of the gages, paired data and grids that a basin or meteorologic model
     * reads into a .dss file the user names, through the program's export task; a file that exists
     * is refused by the task.
     *
     * @param model   the model, acquired for the export
     * @param release lets go of the model once the export ends or is cancelled
     */
    private void exportData(ModelBase model, Runnable release) {
        JFileChooser chooser = new JFileChooser(DataStore.getPreferences().getLastDirectory());
        if (chooser.showSaveDialog(tree) != JFileChooser.APPROVE_OPTION) {
            release.run();
            return;
        }
        hms.model.data.DataChangeSet layer = model instanceof BasinModel basin ? basin.getDataChanges()
                : ((MeteorologicModel) model).getDataChanges();
        ModelDataExportTask task = new ModelDataExportTask(model, chooser.getSelectedFile(), layer);
        TaskRunner.submit(() -> {
            try {
                return task.call();
            } finally {
                release.run();
            }
        });
    }

    /**
     * Writes a basin model's file, as last saved, as XML to a file the user names, through the
     * first commit's basin XML writer; a file that exists is refused, with the writer's code.
     *
     * @param basin the basin model
     */
    private void exportXml(BasinProxy basin) {
        JFileChooser chooser = new JFileChooser(DataStore.getPreferences().getLastDirectory());
        chooser.setSelectedFile(new File(node.getName() + ".xml"));
        if (chooser.showSaveDialog(tree) == JFileChooser.APPROVE_OPTION) {
            String source = Paths.get(DataPaths.projectDirectory(), basin.readFileName()).toString();
            String target = chooser.getSelectedFile().getPath();
            TaskRunner.submit(() -> {
                int code = BasinXmlWriter.convertToXml(source, target, false);
                if (code != 0) {
                    ErrorProcessor.notifyError(Messages.getString("Explorer_ExportXml_Failed") + " " + code,
                            ErrorLevel.ERROR, ErrorDestination.POPUP);
                }
            });
        }
    }

    /**
     * Deletes the node's item once the user agrees.
     */
    private void delete(Runnable deleter) {
        int answer = JOptionPane.showConfirmDialog(tree, Messages.getString("Explorer_DeleteConfirm"),
                node.getName(), JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            deleter.run();
            Hms.hmsFrame().getExplorer().refresh();
        }
    }

    /**
     * Opens the graph or table that a results node stands for.
     *
     * @param result the results node
     */
    static void openResult(ExplorerNode result) {
        if (!(result.getControlInfo().getExtra() instanceof DataDisplayInfo info)) {
            return;
        }
        List<String> elements = List.of(info.getElementName());
        String variant = info.getRunName() == null ? "" : info.getRunName();
        String analysis = info.getAnalysisName() == null ? "" : info.getAnalysisName();
        String type = result.getType().name();
        NodeType kind = result.getType();
        if (kind == NodeType.SUMMARY_OBJECTIVE_FUNCTION || kind == NodeType.GRAPH_OPTIMIZED_OBS_DATA
                || kind == NodeType.GRAPH_OBJECTIVE_FUNCTION || kind == NodeType.SUMMARY_OPTIMIZED_PARAMETERS) {
            OptimizationAnalysis trial = DataStore.optimizationAccess().getOptimization(info.getBasinName());
            // The nodes of an objective variable carry its index as the run name.
            DataSeries variable = trial == null ? null : trial.getObjectiveVariables().stream()
                    .filter(v -> String.valueOf(v.getIndex()).equals(variant)).findFirst().orElse(null);
            if (kind == NodeType.SUMMARY_OPTIMIZED_PARAMETERS && trial != null) {
                dialogs().showOptimizedParameters(trial);
            } else if (kind == NodeType.SUMMARY_OBJECTIVE_FUNCTION && variable != null) {
                dialogs().showObjectiveFunctionSummary(trial, variable);
            } else if (variable != null) {
                dialogs().showResultGraph(trial, variable);
            }
        } else if (kind == NodeType.SUMMARY_UNCERTAINTY_TIMESERIES || kind == NodeType.SUMMARY_UNCERTAINTY_VARIABLE) {
            UncertaintyAnalysis event = DataStore.monteCarloAccess().getSimulation(info.getBasinName());
            if (kind == NodeType.SUMMARY_UNCERTAINTY_VARIABLE) {
                // The parameter nodes come first under the analysis, in the order of its parameters.
                dialogs().showUncertaintySamples(event, result.getParent().getIndex(result));
            } else {
                dialogs().showUncertaintyGraph(event, info.getElementName(), (SeriesDescriptor) info.getExtra());
            }
        } else if (kind == NodeType.FREQUENCY_CURVE_GRAPH || kind == NodeType.FREQUENCY_CURVE_TABLE) {
            FrequencyAnalysis frequency = DataStore.getProject().getFrequencyAnalysisManager().getAnalysis(info.getBasinName());
            if (frequency != null && frequency.isExecuted()) {
                dialogs().showFrequencyCurve(frequency, kind == NodeType.FREQUENCY_CURVE_GRAPH);
            }
        } else if (kind == NodeType.SUMMARY_ENSEMBLE_TIMESERIES) {
            EnsembleAnalysis ensemble = DataStore.getProject().getEnsembleAnalysisManager().findAnalysis(info.getBasinName());
            if (ensemble != null) {
                dialogs().showEnsembleTable(ensemble, info.getElementName(), (SeriesDescriptor) info.getExtra());
            }
        } else if (result.getType() == NodeType.SUMMARY_RUN_GLOBAL
                || result.getType() == NodeType.SUMMARY_RUN_CALIBRATION
                || result.getType() == NodeType.SUMMARY_DA_PEAK_FLOW) {
            dialogs().showGlobalSummary(info.getBasinName(), info.getType(), kind == NodeType.SUMMARY_RUN_CALIBRATION);
        } else if (type.startsWith("SUMMARY")) {
            dialogs().showSummaryTables(info.getType(), info.getBasinName(), variant, analysis, elements);
        } else if (type.startsWith("TIMESERIES")) {
            dialogs().showTimeSeriesTables(info.getType(), info.getBasinName(), variant, analysis, elements);
        } else {
            dialogs().showGraphs(info.getType(), info.getBasinName(), variant, analysis, elements);
        }
    }
}
