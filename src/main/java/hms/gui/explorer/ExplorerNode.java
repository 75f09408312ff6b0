package hms.gui.explorer;

import hms.model.data.DataPaths;

import java.util.ArrayList;
import java.util.List;

/**
 * Named tree entry with selectable and expandable flags. Children keep insertion order, and
 * duplicates are allowed.
 */
class ExplorerNode {
    private String name;
    private boolean selectable;
    private boolean expandable;
    private List<ExplorerNode> children;

    ExplorerNode(final String name, final boolean selectable, final boolean expandable) {
        this.name = name;
        this.selectable = selectable;
        this.expandable = expandable;
        this.children = new ArrayList<>();
    }

    String getName() {
        return name;
    }

    boolean isSelectable() {
        return selectable;
    }

    boolean isExpandable() {
        return expandable;
    }

    void addChild(final ExplorerNode node) {
        children.add(node);
    }

    boolean hasChildren() {
        return children.size() > 0;
    }

    /*
     * Find a child with the given name, null if not found.
     */
    ExplorerNode findChild(final String nodeName) {
        for (final ExplorerNode child : children) {
            // Matches by collator equality rather than String.equals, so any names the collator
            // treats as equal match. The first such child wins, and null means none matched.
            if (DataPaths.getCollator().equals(nodeName, child.getName())) {
                return child;
            }
        }
        return null;
    }

}
