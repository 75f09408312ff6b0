package hms.gui.explorer;

import hms.NodeType;
import hms.NodeUserObject;
import hms.model.data.grid.DataType;
import hms.model.project.ControlInfo;

import java.util.Optional;
import java.util.logging.Logger;

/**
 * Adds a project tree node representing a paired data table.
 */
public final class AddPairedDataTableAction extends ProjectTreeAction {

    private static final Logger logger = Logger.getLogger(AddPairedDataTableAction.class.getName());
	
    private final String name;
    private final DataType data;

	/**
	 * Constructs an action to add a new node to the project explorer tree.
	 * 
	 * @param name The name of the table,
	 * @param data The tabular data for the table.
	 */
	private AddPairedDataTableAction(final String name, final DataType data) {
		this.name = name;
		this.data = data;
	}
	/**
	 * Returns a new action to perform asynchronously.
	 * @param name The name of the table.
	 * @param data The tabular data.
	 * @return The new action.
	 */
	public static AddPairedDataTableAction create(final String name, final DataType data) {
		return new AddPairedDataTableAction(name, data);
	}

	/**
	 * Returns the tree node for the paired data table with the given name and data.
	 * @param name The name of the table.
	 * @param data The tabular data.
	 * @return The tree node for the table.
	 */
	private static ProjectListTreeNode createNode(final String name, final DataType data) {
		final ControlInfo controlInfo = new ControlInfo();
		controlInfo.setName(name);
		controlInfo.setExtra(data);

		final NodeUserObject nuo = new NodeUserObject(NodeType.PAIRED_DATA_TABLE, controlInfo);
		
		final ProjectListTreeNode node = new ProjectListTreeNode(nuo);
		
		return node;
	}

	@Override
	public void run() {
		
		final ExplorerView view = getTree();
		if (view != null) {
			
			final ProjectListTreeNode node = createNode(name, data);

			// The parent is found from the data, not from the name.
			final ProjectListTreeNode parent = view.findParentNode(data);
			view.insertNode(node, parent);
			
			// Checked after the insert, so root must still have no children here; a null root
			// gives false.
			final boolean expand = Optional.ofNullable(view.rootNode()) // root node
				.map(root -> root.getChildCount() == 0)
				.orElse(false);
			if (expand) {
				view.expandRow(0);
			}
		}
		
		else {
			// Without a view nothing is added; only this warning is logged.
			logger.warning(() -> "Null ProjectTree");
		}
		
	}
}
