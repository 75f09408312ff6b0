package hms.gui.explorer;

import hms.NodeType;
import hms.Messages;
import hms.NodeUserObject;
import hms.model.data.DataPaths;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.project.ControlInfo;

import java.util.List;

import javax.swing.JTree;

/**
 * The tree of a project's components, and of its computes, whose nodes are
 * {@link ProjectListTreeNode}s in a {@link ProjectListTreeModel}. Below the root stand the
 * branches, folders in a fixed order; below those the items, sorted by name.
 */
public class ExplorerView extends JTree {

    /** Folder of the basin models. */
    static final String BASIN_FOLDER = Messages.getString("PE1_Basin");
    /** Folder of the terrain data. */
    static final String TERRAIN_FOLDER = Messages.getString("PE1_Terrain");
    /** Folder of the meteorologic models. */
    static final String MET_FOLDER = Messages.getString("PE1_Meteorology");
    /** Folder of the control specifications. */
    static final String CONTROL_FOLDER = Messages.getString("PE1_Control");
    /** Folder of the time-series gages. */
    static final String TIME_SERIES_FOLDER = Messages.getString("PE1_TimeSeries");
    /** Folder of the paired data tables. */
    static final String PAIRED_DATA_FOLDER = Messages.getString("PE1_PairedData");
    /** Folder of the grids. */
    static final String GRID_FOLDER = Messages.getString("PE1_GridData");
    /** Folder of the simulation runs. */
    static final String RUN_FOLDER = Messages.getString("PE2_Run");
    /** Folder of the optimization trials. */
    static final String TRIAL_FOLDER = Messages.getString("PE2_Trial");
    /** Folder of the depth-area analyses. */
    static final String DEPTH_AREA_FOLDER = Messages.getString("PE2_DepthArea");
    /** Folder of the forecast alternatives. */
    static final String FORECAST_FOLDER = Messages.getString("PE2_Forecast");
    /** Folder of the uncertainty analyses. */
    static final String UNCERTAINTY_FOLDER = Messages.getString("PE2_Uncertainty");
    /** Folder of the frequency analyses. */
    static final String FREQUENCY_FOLDER = Messages.getString("PE2_Frequency");
    /** Folder of the ensemble analyses. */
    static final String ENSEMBLE_FOLDER = Messages.getString("PE2_Ensemble");

    /** Results folder of the simulation runs. */
    static final String RUN_RESULTS_FOLDER = Messages.getString("PE3_Runs");
    /** Results folder of the optimization trials. */
    static final String TRIAL_RESULTS_FOLDER = Messages.getString("PE3_Trial");
    /** Results folder of the depth-area analyses. */
    static final String DEPTH_AREA_RESULTS_FOLDER = Messages.getString("PE3_DepthArea");
    /** Results folder of the forecast alternatives. */
    static final String FORECAST_RESULTS_FOLDER = Messages.getString("PE3_Forecast");
    /** Results folder of the uncertainty analyses. */
    static final String UNCERTAINTY_RESULTS_FOLDER = Messages.getString("PE3_Uncertainty");
    /** Results folder of the frequency analyses. */
    static final String FREQUENCY_RESULTS_FOLDER = Messages.getString("PE3_Frequency");
    /** Results folder of the ensemble analyses. */
    static final String ENSEMBLE_RESULTS_FOLDER = Messages.getString("PE3_Ensemble");

    /** The order of the branches below the root; others follow them. */
    private static final List<String> BRANCH_ORDER = List.of(TERRAIN_FOLDER, BASIN_FOLDER,
            MET_FOLDER, CONTROL_FOLDER, TIME_SERIES_FOLDER, PAIRED_DATA_FOLDER, GRID_FOLDER,
            RUN_FOLDER, TRIAL_FOLDER, DEPTH_AREA_FOLDER, FORECAST_FOLDER, UNCERTAINTY_FOLDER,
            FREQUENCY_FOLDER, ENSEMBLE_FOLDER, RUN_RESULTS_FOLDER, TRIAL_RESULTS_FOLDER,
            DEPTH_AREA_RESULTS_FOLDER, FORECAST_RESULTS_FOLDER, UNCERTAINTY_RESULTS_FOLDER,
            FREQUENCY_RESULTS_FOLDER, ENSEMBLE_RESULTS_FOLDER);

    /**
     * Create an empty tree; the explorer sets its model once a project is open.
     */
    ExplorerView() {
        super((javax.swing.tree.TreeModel) null);
        setRootVisible(true);
        setShowsRootHandles(true);
        setCellRenderer(new ProjectListTreeCellRenderer());
    }

    /**
     * @return the model, or null while no project is shown
     */
    ProjectListTreeModel projectModel() {
        return getModel() instanceof ProjectListTreeModel model ? model : null;
    }

    /**
     * @return the root, or null while no project is shown
     */
    ProjectListTreeNode rootNode() {
        return getModel() != null && getModel().getRoot() instanceof ProjectListTreeNode root ? root : null;
    }

    /**
     * @param label the branch's text
     * @return the branch below the root, or null
     */
    ProjectListTreeNode findBranch(String label) {
        ProjectListTreeNode root = rootNode();
        return root == null ? null : root.findChild(label);
    }

    /**
     * @param root  the root of a tree
     * @param label the text of a new branch
     * @return where the branch goes so that the branches keep their order
     */
    static int branchIndex(ProjectListTreeNode root, String label) {
        int rank = BRANCH_ORDER.indexOf(label);
        if (rank < 0) {
            return root.getChildCount();
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            int other = BRANCH_ORDER.indexOf(((ProjectListTreeNode) root.getChildAt(i)).getName());
            if (other < 0 || other > rank) {
                return i;
            }
        }
        return root.getChildCount();
    }

    /**
     * @param label the text of a new branch
     * @return where the branch goes below the root
     */
    int getBranchIndex(String label) {
        ProjectListTreeNode root = rootNode();
        return root == null ? 0 : branchIndex(root, label);
    }

    /**
     * Inserts a node among the children of a parent, sorted by name.
     *
     * @param node   the new node
     * @param parent the parent
     */
    void insertNode(ProjectListTreeNode node, ProjectListTreeNode parent) {
        int index = parent.getChildCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (DataPaths.getNameComparator().compare(node.getName(),
                    ((ProjectListTreeNode) parent.getChildAt(i)).getName()) < 0) {
                index = i;
                break;
            }
        }
        projectModel().insertNodeInto(node, parent, index);
    }

    /**
     * Finds a folder below a branch, adding the branch and the folder where they are missing.
     */
    private ProjectListTreeNode groupFolder(String branchLabel, NodeType branchType,
            NodeType groupType) {
        ProjectListTreeNode branch = findBranch(branchLabel);
        if (branch == null) {
            ControlInfo info = new ControlInfo();
            info.setLabel(branchLabel);
            branch = new ProjectListTreeNode(new NodeUserObject(branchType, info));
            projectModel().insertNodeInto(branch, rootNode(), getBranchIndex(branchLabel));
        }
        for (ProjectListTreeNode child : branch.getChildNodes()) {
            if (child.getType() == groupType) {
                return child;
            }
        }
        ControlInfo info = new ControlInfo();
        info.setLabel(Messages.getString("PE1_" + groupType.name()));
        ProjectListTreeNode folder = new ProjectListTreeNode(new NodeUserObject(groupType, info));
        insertNode(folder, branch);
        return folder;
    }

    /**
     * @param type a kind of paired data
     * @return the folder that holds the paired data tables of the kind
     */
    ProjectListTreeNode findParentNode(DataType type) {
        return groupFolder(PAIRED_DATA_FOLDER, NodeType.UNDEFINED, pairedDataGroup(type));
    }

    /**
     * @param type a kind of paired data
     * @return the folder type of the kind
     */
    static NodeType pairedDataGroup(DataType type) {
        for (NodeType group : NodeType.values()) {
            if (group.getPairedDataType() == type) {
                return group;
            }
        }
        return NodeType.UNDEFINED;
    }

    /**
     * @param type a kind of grid
     * @return the folder type of the kind
     */
    static NodeType gridGroup(DataType type) {
        for (NodeType group : NodeType.values()) {
            if (group.getGridType() == type) {
                return group;
            }
        }
        return NodeType.UNDEFINED;
    }

    /**
     * Finds the item below a folder of a branch, where they exist.
     */
    private ProjectListTreeNode findItem(String branchLabel, NodeType groupType, String name) {
        ProjectListTreeNode branch = findBranch(branchLabel);
        if (branch == null) {
            return null;
        }
        for (ProjectListTreeNode child : branch.getChildNodes()) {
            if (child.getType() == groupType) {
                return child.findChild(name);
            }
        }
        return null;
    }

    /**
     * @param name a basin model's name
     * @return its node, or null
     */
    ProjectListTreeNode findBasinNode(String name) {
        ProjectListTreeNode branch = findBranch(BASIN_FOLDER);
        return branch == null ? null : branch.findChild(name);
    }

    /**
     * @param basinName   a basin model's name
     * @param elementName the name of one of its elements
     * @return the element's node, or null
     */
    public ProjectListTreeNode findBasinElementNode(String basinName, String elementName) {
        ProjectListTreeNode basin = findBasinNode(basinName);
        return basin == null ? null : basin.findChild(elementName);
    }

    /**
     * @param name a meteorologic model's name
     * @return its node, or null
     */
    ProjectListTreeNode findMeteorologyNode(String name) {
        ProjectListTreeNode branch = findBranch(MET_FOLDER);
        return branch == null ? null : branch.findChild(name);
    }

    /**
     * @param name a control specifications' name
     * @return its node, or null
     */
    ProjectListTreeNode findControlNode(String name) {
        ProjectListTreeNode branch = findBranch(CONTROL_FOLDER);
        return branch == null ? null : branch.findChild(name);
    }

    /**
     * @param name a terrain data set's name
     * @return its node, or null
     */
    ProjectListTreeNode findTerrainNode(String name) {
        ProjectListTreeNode branch = findBranch(TERRAIN_FOLDER);
        return branch == null ? null : branch.findChild(name);
    }

    /**
     * @param name a gage's name
     * @param type the gage's kind
     * @return its node, or null
     */
    ProjectListTreeNode findGageNode(String name, GageType type) {
        return findItem(TIME_SERIES_FOLDER, NodeType.fromGageType(type), name);
    }

    /**
     * @param name a table's name
     * @param type the table's kind
     * @return its node, or null
     */
    ProjectListTreeNode findPairedDataNode(String name, DataType type) {
        return findItem(PAIRED_DATA_FOLDER, pairedDataGroup(type), name);
    }

    /**
     * @param name a grid's name
     * @param type the grid's kind
     * @return its node, or null
     */
    ProjectListTreeNode findGridNode(String name, DataType type) {
        return findItem(GRID_FOLDER, gridGroup(type), name);
    }

    /**
     * @param name an optimization trial's name
     * @return its node in the compute tree, or null
     */
    ProjectListTreeNode findTrialNode(String name) {
        ProjectListTreeNode branch = findBranch(TRIAL_FOLDER);
        return branch == null ? null : branch.findChild(name);
    }
}
