package hms.gui.explorer;

import hms.Messages;
import hms.NodeType;
import hms.NodeUserObject;
import hms.model.basin.BasinProxy;
import hms.model.basin.BasinModel;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.project.ControlInfo;

/**
 * Add a snow elevation band to the project model.  This action modifies the project model
 * by adding a snow elevation band to the appropriate parent node.  The node is added such
 * that it is ordered by its name relative to its siblings.
 */
public class AddSnowElevationBandAction extends ProjectTreeAction {

    /**
     * The name of the basin that holds the snow elevation band.
     */
    private final String basinName;

    /**
     * The name of the row that owns the band.  Note that this value would be passed in
     * as the internal row name.
     */
    private final String rowName;

    /**
     * The name of the band.
     */
    private final String bandName;


    /**
     * Create an action with the required parameters.
     *
     * @param basinName The name of the basin to which the snow elevation band
     *                  belongs.
     * @param rowName   The internal name of the row to which the band belongs.
     * @param bandName  The name of the band.
     */
    public AddSnowElevationBandAction(String basinName, String rowName, String bandName) {

        this.basinName = basinName;
        this.rowName = rowName;
        this.bandName = bandName;

    }

    /**
     * Add the node to the appropriate parent node.
     */
    @Override
    public void run() {

        // Every missing piece (view, basin node, rows) ends the action silently without adding
        // anything.
        final ExplorerView view = getTree();
        if (view == null) {
            return;
        }

        final ProjectListTreeNode basinNode = view.findBasinNode(basinName);
        if (basinNode == null) {
            return;
        }

        // A basin node with no children has no row nodes to search.
        if (basinNode.getChildCount() == 0) {
            return;
        }

        // Looked up by basin name and internal row name, not a display name.
        final ProjectListTreeNode rowNode = getTree()
                .findBasinElementNode(basinName, rowName);

        ProjectListTreeModel model = (ProjectListTreeModel) getTree().getModel();

        if (rowNode != null) {

            ProjectListTreeNode node;
            ProjectListTreeNode parent = null;
            int childCount = rowNode.getChildCount();
            // The parent is the first child named as the temperature index or energy budget entry.
            // If neither is present, parent stays null and no band is added.
            for (int i = 0; i < childCount; i++) {
                node = (ProjectListTreeNode) rowNode.getChildAt(i);
                NodeUserObject nodeUserObject = (NodeUserObject) node.getUserObject();

                if (nodeUserObject.getInfo().getName().compareTo(Messages.getString("TempIndex_Name")) == 0) {
                    parent = node;
                    break;
                }
                if (nodeUserObject.getInfo().getName().compareTo(Messages.getString("EnergyBudget_Name")) == 0) {
                    parent = node;
                    break;
                }
            }

            if (parent != null) {

                // The proxy must be released; the finally block does so even if getRow throws.
                BasinProxy basinProxy = DataStore.getInstance().getBasinProxy(basinName);
                BasinModel basinModel = basinProxy.acquire();

                try {
                    // The band is added only if the basin model still has this row.
                    if (basinModel.getRow(rowName) != null) {
                        // The default is the end, so a band sorting after every sibling, or an
                        // empty parent, is appended.
                        int index = parent.getChildCount();
                        int parentChildCount = parent.getChildCount();
                        for (int i = 0; i < parentChildCount; i++) {
                            ProjectListTreeNode curNode = (ProjectListTreeNode) parent.getChildAt(i);
                            NodeUserObject curUserObject = (NodeUserObject) curNode.getUserObject();
                            // If the first sibling sorting after bandName is at position 2, the
                            // band goes at 2; equal names go after existing ones.
                            if (DataPaths.getNameComparator().compare(bandName, curUserObject.getInfo().getName()) < 0) {
                                index = i;
                                break;
                            }
                        }
                        ControlInfo rowInfo = new ControlInfo(bandName, null, null);
                        NodeUserObject rowUserObject = new NodeUserObject
                                (NodeType.SNOW_ELEVATION_BAND, rowInfo);
                        ProjectListTreeNode newNode = new ProjectListTreeNode(rowUserObject, false);
                        model.insertNodeInto(newNode, parent, index);
                    }
                }
                finally {
                    basinProxy.release();
                }
            }
        }
    }
}
