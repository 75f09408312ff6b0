package hms.gui.explorer;

import hms.NodeType;
import hms.NodeUserObject;
import hms.model.Project;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.ControlInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A node of the components and compute trees. Its user object is a {@link NodeUserObject}: the
 * kind of node and the entry it shows. The tree shows the entry's label, or its name when it has
 * no label.
 */
public class ProjectListTreeNode extends DefaultMutableTreeNode {

    /**
     * @param userObject the kind of node and its entry
     */
    ProjectListTreeNode(NodeUserObject userObject) {
        super(userObject);
    }

    /**
     * @param userObject     the kind of node and its entry
     * @param allowsChildren false for a node that is always a leaf
     */
    ProjectListTreeNode(NodeUserObject userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }

    /**
     * @return the kind of node, or UNDEFINED for a node without a user object
     */
    NodeType getType() {
        return userObject instanceof NodeUserObject nuo ? nuo.getType() : NodeType.UNDEFINED;
    }

    /**
     * @return the entry the node shows, or null
     */
    ControlInfo getControlInfo() {
        return userObject instanceof NodeUserObject nuo ? nuo.getInfo() : null;
    }

    /**
     * The builder labels some nodes and names others: the label wins where there is one.
     *
     * @return the text the node shows
     */
    String getName() {
        ControlInfo info = getControlInfo();
        if (info == null) {
            return "";
        }
        String label = info.getLabel();
        return label != null && !label.isEmpty() ? label : String.valueOf(info.getName());
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * @param name the text of the child
     * @return the first child showing the text, compared as the model compares names, or null
     */
    ProjectListTreeNode findChild(String name) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ProjectListTreeNode child
                    && DataPaths.getCollator().equals(name, child.getName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * The same as {@link #findChild(String)}, for the map's walk down the tree.
     *
     * @param name the text of the child
     * @return the child, or null
     */
    public ProjectListTreeNode child(String name) {
        return findChild(name);
    }

    /**
     * @param type a kind of node
     * @return this node or the nearest node above it of the kind, or null
     */
    ProjectListTreeNode childOfType(NodeType type) {
        for (TreeNode node = this; node != null; node = node.getParent()) {
            if (node instanceof ProjectListTreeNode listNode && listNode.getType() == type) {
                return listNode;
            }
        }
        return null;
    }

    /**
     * @return a new list of the children, which the caller may change
     */
    List<ProjectListTreeNode> getChildNodes() {
        List<ProjectListTreeNode> nodes = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ProjectListTreeNode child) {
                nodes.add(child);
            }
        }
        return nodes;
    }

    /**
     * @return whether the node is a basin model
     */
    boolean isBasin() {
        return getType() == NodeType.BASIN;
    }

    /**
     * @return whether the node is an element of a basin model
     */
    boolean isBasinElement() {
        return switch (getType()) {
            case SUBBASIN, REACH, RESERVOIR, JUNCTION, DIVERSION, SOURCE, SINK -> true;
            default -> false;
        };
    }

    /**
     * @return whether the node is a meteorologic model
     */
    boolean isMeteorology() {
        return getType() == NodeType.MET;
    }

    /**
     * @return whether the node is a control specifications
     */
    boolean isControl() {
        return getType() == NodeType.CONTROL;
    }

    /**
     * @return whether the node is a time-series gage
     */
    boolean isGage() {
        return getType() == NodeType.GAGE;
    }

    /**
     * @return whether the node is a paired data table
     */
    boolean isPairedData() {
        return getType() == NodeType.PAIRED_DATA_TABLE;
    }

    /**
     * @return whether the node is a grid
     */
    boolean isGrid() {
        return getType() == NodeType.GRID;
    }

    /**
     * @return whether the node is a terrain data set
     */
    boolean isTerrain() {
        return getType() == NodeType.TERRAIN;
    }

    /**
     * A folder stands for nothing but its label, so renaming it changes no model.
     *
     * @return whether a rename changes only the node
     */
    boolean isRenameOnly() {
        return getType() == NodeType.UNDEFINED;
    }

    /**
     * A basin model, meteorologic model or control specifications node whose item the project no
     * longer holds is obsolete.
     *
     * @return whether the node's item is gone from the project
     */
    boolean isObsolete() {
        Project project = DataStore.getProject();
        if (project == null) {
            return false;
        }
        String name = getName();
        return switch (getType()) {
            case BASIN -> !project.isBasinInList(name);
            case MET -> !project.isMetInList(name);
            case CONTROL -> project.findControl(name) == null;
            default -> false;
        };
    }
}
