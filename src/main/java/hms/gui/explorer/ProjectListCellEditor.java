/*
 * Edits explorer tree node names in place and commits them when the editing text field loses
 * focus. Editing starts only for the node types accepted by isCellEditable. On focus loss the text
 * is trimmed and compared with the current name. It is then checked against sibling names and
 * passed to ExplorerTreeBuilder.applyNodeEdit with a TreeRenameCallback, whose result decides
 * whether the item keeps the new name or gets the old one back. editingPath, editedValue and
 * committed carry one edit from getTreeCellEditorComponent to commitEdit.
 */
package hms.gui.explorer;

import hms.NodeType;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.NodeUserObject;
import hms.model.data.DataPaths;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

class ProjectListCellEditor extends DefaultTreeCellEditor implements FocusListener {
    /**
     * Checked by commitEdit, which returns early while it is true; reset to false whenever a new
     * edit starts.
     */
    private boolean committed;
    /**
     * Text captured from the editor on cancel or focus loss; null means there is nothing to
     * commit.
     */
    private String editedValue;
    /**
     * Path of the row being edited, taken from its row index when editing starts; commitEdit
     * renames the node at its end.
     */
    private TreePath editingPath;

    ProjectListCellEditor(JTree jTree, DefaultTreeCellRenderer defaultTreeCellRenderer) {
        super(jTree, defaultTreeCellRenderer);
    }

    @Override // javax.swing.tree.DefaultTreeCellEditor
    protected TreeCellEditor createTreeCellEditor() {
        // The text field uses the look-and-feel's tree editor border and has this editor as its
        // focus listener, so leaving the field commits the edit; one click is enough to start
        // editing.
        Border border = UIManager.getBorder("Tree.editorBorder");
        DefaultCellEditor defaultCellEditor = new DefaultCellEditor(new CellEditorTextField(this, border));
        defaultCellEditor.getComponent().addFocusListener(this);
        defaultCellEditor.setClickCountToStart(1);
        return defaultCellEditor;
    }

    @Override // javax.swing.tree.DefaultTreeCellEditor, javax.swing.tree.TreeCellEditor
    public Component getTreeCellEditorComponent(JTree jTree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        // Per-edit state is reset here so that values left by an earlier edit cannot be committed
        // against a new row.
        this.editingPath = jTree.getPathForRow(row);
        this.committed = false;
        this.editedValue = null;
        return super.getTreeCellEditorComponent(jTree, value, isSelected, expanded, leaf, row);
    }

    @Override // javax.swing.tree.DefaultTreeCellEditor, javax.swing.CellEditor
    public void cancelCellEditing() {
        // The text is read before super.cancelCellEditing ends the edit; cancelling by itself does
        // not call commitEdit.
        this.editedValue = (String) getCellEditorValue();
        super.cancelCellEditing();
    }

    @Override // javax.swing.tree.DefaultTreeCellEditor
    protected void determineOffset(JTree jTree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        super.determineOffset(jTree, value, isSelected, expanded, leaf, row);
        // The renderer is asked again, with focus set, for the icon it would paint for this node,
        // so the editor shows the node's own type icon instead of the leaf or folder icon the
        // superclass picked.
        Component treeCellRendererComponent = this.renderer.getTreeCellRendererComponent(jTree, value, isSelected, expanded, leaf, row, true);
        if (treeCellRendererComponent instanceof JLabel) {
            this.editingIcon = ((JLabel) treeCellRendererComponent).getIcon();
        }
    }

    @Override // javax.swing.tree.DefaultTreeCellEditor, javax.swing.CellEditor
    public boolean isCellEditable(EventObject eventObject) {
        // Keyboard and other non-mouse triggers fall through to the superclass rules unchanged.
        if (!(eventObject instanceof MouseEvent)) {
            return super.isCellEditable(eventObject);
        }
        Point point = ((MouseEvent) eventObject).getPoint();
        // The node nearest the click decides editability; only the types tested below can be
        // renamed, and even those must still pass the superclass checks.
        Object lastPathComponent = this.tree.getClosestPathForLocation(point.x, point.y).getLastPathComponent();
        if (!(lastPathComponent instanceof ProjectListTreeNode)) {
            return false;
        }
        NodeType nodeType = ((NodeUserObject) ((ProjectListTreeNode) lastPathComponent).getUserObject()).getType();
        if (nodeType.equals(NodeType.TERRAIN)) {
            return super.isCellEditable(eventObject);
        }
        if (nodeType.equals(NodeType.BASIN)) {
            return super.isCellEditable(eventObject);
        }
        if (nodeType.equals(NodeType.DIVERSION)) {
            return super.isCellEditable(eventObject);
        }
        if (nodeType.equals(NodeType.JUNCTION)) {
            return super.isCellEditable(eventObject);
        }
        if (nodeType.equals(NodeType.REACH)) {
            return super.isCellEditable(eventObject);
        }
        if (nodeType.equals(NodeType.RESERVOIR)) {
            return super.isCellEditable(eventObject);
        }
        if (nodeType.equals(NodeType.SINK)) {
            return super.isCellEditable(eventObject);
        }
        if (nodeType.equals(NodeType.SOURCE)) {
            return super.isCellEditable(eventObject);
        }
        if (nodeType.equals(NodeType.SUBBASIN)) {
            return super.isCellEditable(eventObject);
        }
        if (nodeType.equals(NodeType.MET)) {
            return super.isCellEditable(eventObject);
        }
        if (nodeType.equals(NodeType.METEOROLOGY_SUBBASIN)) {
            return super.isCellEditable(eventObject);
        }
        if (nodeType.equals(NodeType.CONTROL)) {
            return super.isCellEditable(eventObject);
        }
        if (nodeType.equals(NodeType.GAGE)) {
            return super.isCellEditable(eventObject);
        }
        if (nodeType.equals(NodeType.PAIRED_DATA_TABLE)) {
            return super.isCellEditable(eventObject);
        }
        // GRID is the last editable type; any other type returns false without consulting the
        // superclass.
        return nodeType.equals(NodeType.GRID) && super.isCellEditable(eventObject);
    }

    @Override // java.awt.event.FocusListener
    public void focusGained(FocusEvent focusEvent) {
    }

    @Override // java.awt.event.FocusListener
    public void focusLost(FocusEvent focusEvent) {
        // Losing focus is the commit point, so clicking elsewhere keeps the typed name instead of
        // discarding it.
        this.editedValue = (String) getCellEditorValue();
        commitEdit();
        stopCellEditing();
    }

    private void commitEdit() {
        if (this.editedValue == null || this.committed) {
            return;
        }
        // Surrounding spaces are dropped before the comparison, so typing "  Reach-1 " over a node
        // named "Reach-1" counts as unchanged and no rename is attempted.
        String newName = this.editedValue.trim();
        TreePath treePath = this.editingPath;
        ProjectListTreeNode projectListTreeNode = (ProjectListTreeNode) treePath.getLastPathComponent();
        NodeUserObject nodeUserObject = (NodeUserObject) projectListTreeNode.getUserObject();
        String oldName = nodeUserObject.getItem().getName();
        if (!DataPaths.getCollator().equals(oldName, newName)) {
            // When the rename fails, the old name is written back so the item matches what the
            // tree showed before editing.
            if (renameNode(treePath, oldName, newName)) {
                nodeUserObject.getItem().setName(newName);
            } else {
                nodeUserObject.getItem().setName(oldName);
            }
        }
        ((ProjectListTreeModel) this.tree.getModel()).nodeChanged(projectListTreeNode);
    }

    private boolean renameNode(TreePath treePath, String oldName, String newName) {
        Object lastPathComponent = treePath.getLastPathComponent();
        if (!(lastPathComponent instanceof ProjectListTreeNode)) {
            return false;
        }
        ProjectListTreeNode projectListTreeNode = (ProjectListTreeNode) lastPathComponent;
        // Nodes whose parent is not a ProjectListTreeNode, including the root, cannot be renamed.
        if (!(projectListTreeNode.getParent() instanceof ProjectListTreeNode)) {
            return false;
        }
        List siblings = ((ProjectListTreeNode) projectListTreeNode.getParent()).getChildNodes();
        // The edited node is taken out of the list before the scan so that its own current name is
        // never reported as a clash.
        siblings.remove(projectListTreeNode);
        Iterator it = siblings.iterator();
        while (it.hasNext()) {
            if (DataPaths.nameComparator().equals(newName, ((ProjectListTreeNode) it.next()).getName())) {
                // A clash shows a warning popup and returns false, which makes commitEdit restore
                // the old name.
                ErrorProcessor.notifyError(String.format(Messages.getString("ProjectListTreeModel_RenameExistingError"), oldName, newName, newName), ErrorLevel.WARNING, ErrorDestination.POPUP);
                return false;
            }
        }
        // With no clash, the result comes from ExplorerTreeBuilder.applyNodeEdit; the
        // TreeRenameCallback it receives later updates and reselects the node on the event thread.
        return ExplorerTreeBuilder.applyNodeEdit(new TreeRenameCallback(this.tree.getModel(), treePath), treePath, oldName, newName);
    }
}
