package hms.gui.explorer;

import hms.NodeType;
import hms.NodeUserObject;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.DataPaths;
import hms.model.project.ControlInfo;

/**
 * Named tree entry of the results tree with selectable and expandable flags. Children keep
 * insertion order, and duplicates are allowed. A selectable entry is one whose results can be
 * shown: a graph, a table or a series. An entry that stands for a compute or an element expands
 * into the results below it, loaded on demand.
 */
class ExplorerNode extends ProjectListTreeNode {
    private String name;
    private boolean selectable;
    private boolean expandable;

    ExplorerNode(final String name, final boolean selectable, final boolean expandable) {
        super(new NodeUserObject(NodeType.UNDEFINED, new ControlInfo(name, "", "")));
        this.name = name;
        this.selectable = selectable;
        this.expandable = expandable;
    }

    /**
     * An entry for what the results builder found; it takes its text from the entry it shows.
     *
     * @param userObject the kind of entry and what it shows
     */
    ExplorerNode(final NodeUserObject userObject) {
        super(userObject);
    }

    @Override
    String getName() {
        return name != null ? name : super.getName();
    }

    boolean isSelectable() {
        return selectable;
    }

    /**
     * An entry of a compute or element expands: its entry carries the display data of the
     * results it stands for. A graph or table entry carries them too, but opens instead.
     */
    boolean isExpandable() {
        ControlInfo info = getControlInfo();
        return expandable || (info != null && info.getExtra() instanceof DataDisplayInfo
                && !getType().name().matches("(GRAPH|SUMMARY|TIMESERIES)_.*"));
    }

    /**
     * A compute or element entry shows its expander before its results are loaded, since they
     * load as it expands.
     */
    @Override
    public boolean isLeaf() {
        return getChildCount() == 0 && !isExpandable();
    }

    /**
     * @return whether results can be loaded below the entry
     */
    boolean isLoadable() {
        return isExpandable();
    }

    /**
     * @return whether the results below the entry can be built anew
     */
    boolean isRefreshable() {
        return isExpandable();
    }

    /**
     * @param plottable whether the entry's results can be shown
     */
    void setPlottable(final boolean plottable) {
        this.selectable = plottable;
    }

    void addChild(final ExplorerNode node) {
        add(node);
    }

    boolean hasChildren() {
        return getChildCount() > 0;
    }

    /*
     * Find a child with the given name, null if not found.
     */
    @Override
    ExplorerNode findChild(final String nodeName) {
        for (int i = 0; i < getChildCount(); i++) {
            // Matches by collator equality rather than String.equals, so any names the collator
            // treats as equal match. The first such child wins, and null means none matched.
            if (getChildAt(i) instanceof ExplorerNode child
                    && DataPaths.getCollator().equals(nodeName, child.getName())) {
                return child;
            }
        }
        return null;
    }

}
