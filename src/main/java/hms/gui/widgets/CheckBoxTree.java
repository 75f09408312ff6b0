package hms.gui.widgets;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A tree whose nodes are check boxes, each node holding a {@link CheckBoxNodeData}. A click on a
 * node checks or clears it together with all the nodes below it, and a node above is checked
 * while all of its children are.
 */
public class CheckBoxTree extends JTree {

   /**
    * Create a tree.
    *
    * @param root the root node, holding a {@link CheckBoxNodeData}
    */
   public CheckBoxTree(DefaultMutableTreeNode root) {
      super(new DefaultTreeModel(root));
      setCellRenderer(new CheckBoxRenderer());
      setEditable(false);
      addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            TreePath path = getPathForLocation(e.getX(), e.getY());
            if (path != null) {
               toggle((DefaultMutableTreeNode) path.getLastPathComponent());
            }
         }
      });
   }

   /**
    * Add a node below another.
    *
    * @param parent the node above
    * @param text the name of the new node
    * @param checked whether the new node starts checked
    * @return the new node
    */
   public DefaultMutableTreeNode addNode(DefaultMutableTreeNode parent, String text, boolean checked) {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(new CheckBoxNodeData(text, checked));
      ((DefaultTreeModel) getModel()).insertNodeInto(node, parent, parent.getChildCount());
      return node;
   }

   /**
    * The nodes at one depth of the tree, in their order.
    *
    * @param depth the depth, 0 for the root
    * @return the nodes
    */
   public List<DefaultMutableTreeNode> getNodesAtDepth(int depth) {
      List<DefaultMutableTreeNode> nodes = new ArrayList<>();
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
      Enumeration<?> all = root.breadthFirstEnumeration();
      while (all.hasMoreElements()) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) all.nextElement();
         if (node.getLevel() == depth) {
            nodes.add(node);
         }
      }
      return nodes;
   }

   /**
    * The nodes among the given ones that are checked or have a checked node below them.
    *
    * @param nodes the nodes to look at
    * @return the selected nodes, in their order
    */
   public List<DefaultMutableTreeNode> getSelectedNodes(List<DefaultMutableTreeNode> nodes) {
      List<DefaultMutableTreeNode> selected = new ArrayList<>();
      for (DefaultMutableTreeNode node : nodes) {
         if (hasChecked(node)) {
            selected.add(node);
         }
      }
      return selected;
   }

   /**
    * The names of the checked children of a node.
    *
    * @param node the node
    * @return the names, in the order of the children
    */
   public List<String> getSelectedNames(DefaultMutableTreeNode node) {
      List<String> names = new ArrayList<>();
      for (int i = 0; i < node.getChildCount(); i++) {
         CheckBoxNodeData data = data((DefaultMutableTreeNode) node.getChildAt(i));
         if (data != null && data.isChecked()) {
            names.add(data.getText());
         }
      }
      return names;
   }

   /**
    * Check or clear a node with the nodes below it, and bring the nodes above in step.
    *
    * @param node the clicked node
    */
   private void toggle(DefaultMutableTreeNode node) {
      CheckBoxNodeData data = data(node);
      if (data == null) {
         return;
      }
      boolean checked = !data.isChecked();
      Enumeration<?> below = node.depthFirstEnumeration();
      while (below.hasMoreElements()) {
         CheckBoxNodeData d = data((DefaultMutableTreeNode) below.nextElement());
         if (d != null) {
            d.setChecked(checked);
         }
      }
      // A parent is checked exactly while all of its children are.
      for (DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent(); parent != null;
            parent = (DefaultMutableTreeNode) parent.getParent()) {
         CheckBoxNodeData d = data(parent);
         if (d != null) {
            d.setChecked(getSelectedNames(parent).size() == parent.getChildCount());
         }
      }
      repaint();
   }

   /**
    * Whether a node or a node below it is checked.
    *
    * @param node the node
    * @return true where any is checked
    */
   private static boolean hasChecked(DefaultMutableTreeNode node) {
      Enumeration<?> all = node.depthFirstEnumeration();
      while (all.hasMoreElements()) {
         CheckBoxNodeData d = data((DefaultMutableTreeNode) all.nextElement());
         if (d != null && d.isChecked()) {
            return true;
         }
      }
      return false;
   }

   /**
    * The check box data of a node.
    *
    * @param node the node
    * @return the data, or null where the node holds none
    */
   private static CheckBoxNodeData data(DefaultMutableTreeNode node) {
      return node.getUserObject() instanceof CheckBoxNodeData d ? d : null;
   }

   /**
    * Draws each node as a check box with its name.
    */
   private static final class CheckBoxRenderer implements TreeCellRenderer {

      /** The check box that draws the nodes. */
      private final JCheckBox box = new JCheckBox();

      /**
       * Set up the box once; it is drawn on a tree that may be transparent.
       */
      CheckBoxRenderer() {
         box.setOpaque(false);
      }

      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
         CheckBoxNodeData d = value instanceof DefaultMutableTreeNode n ? data(n) : null;
         box.setText(d != null ? d.getText() : String.valueOf(value));
         box.setSelected(d != null && d.isChecked());
         box.setFont(tree.getFont());
         return box;
      }
   }
}
