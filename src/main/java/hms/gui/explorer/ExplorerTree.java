package hms.gui.explorer;

import hms.gui.results.DataDisplayInfo;
import hms.model.data.SeriesDescriptor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * The tree of a project's results, whose nodes are {@link ExplorerNode}s in an
 * {@link ExplorerTreeModel}. A compute's node loads the results below it when it expands.
 */
class ExplorerTree extends JTree {

    /**
     * Create an empty tree; the explorer sets its model once a project is open.
     */
    ExplorerTree() {
        super((javax.swing.tree.TreeModel) null);
        setRootVisible(true);
        setShowsRootHandles(true);
        setCellRenderer(new ProjectListTreeCellRenderer());
        // The series selected are dragged onto a graph window, which adds their curves.
        setDragEnabled(true);
        setTransferHandler(new TransferHandler() {
            @Override
            public int getSourceActions(JComponent c) {
                return COPY;
            }

            @Override
            protected Transferable createTransferable(JComponent c) {
                List<Object> infos = new ArrayList<>(getSelectedResults());
                return infos.isEmpty() ? null : new Transferable() {
                    @Override
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] {DataDisplayInfo.getFlavor()};
                    }

                    @Override
                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return DataDisplayInfo.getFlavor().equals(flavor);
                    }

                    @Override
                    public Object getTransferData(DataFlavor flavor) {
                        return infos;
                    }
                };
            }
        });
    }

    /**
     * The result series selected, each named by the element whose node stands above its own, as
     * those of several elements are graphed together.
     *
     * @return the series that can be graphed, in the order selected
     */
    List<DataDisplayInfo> getSelectedResults() {
        List<DataDisplayInfo> infos = new ArrayList<>();
        TreePath[] paths = getSelectionPaths();
        for (TreePath path : paths == null ? new TreePath[0] : paths) {
            if (path.getLastPathComponent() instanceof ExplorerNode node && node.isSelectable()
                    && node.getControlInfo().getExtra() instanceof SeriesDescriptor series) {
                for (Object above = node.getParent(); above instanceof ExplorerNode parent; above = parent.getParent()) {
                    if (parent.getControlInfo().getExtra() instanceof DataDisplayInfo element) {
                        infos.add(new DataDisplayInfo(element.getType(), element.getBasinName(), element.getRunName(),
                                element.getAnalysisName(), element.getElementName(), series));
                        break;
                    }
                }
            }
        }
        return infos;
    }

    /**
     * @param label the branch's text
     * @return the branch below the root, or null
     */
    ExplorerNode findBranch(String label) {
        return getModel() != null && getModel().getRoot() instanceof ExplorerNode root
                ? root.findChild(label) : null;
    }

    /**
     * @param label the text of a new branch
     * @return where the branch goes below the root so that the branches keep their order
     */
    int getBranchIndex(String label) {
        return getModel() != null && getModel().getRoot() instanceof ExplorerNode root
                ? ExplorerView.branchIndex(root, label) : 0;
    }
}
