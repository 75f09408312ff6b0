package hms.gui.basin;

import hms.NodeType;
import hms.model.basin.BasinModel;
import hms.model.basin.SourceElement;

/**
 * Blank panel with no editable state. It declines all change events and reports every save as
 * successful.
 */
public class NoopBasinPanel extends ElementPanelBase {

    /**
     * Create a new panel for basin editing.
     *
     * @param basinModel The element to edit.
     * @param basin The current basin that
     * contains this element as a child.
     */
    public NoopBasinPanel(SourceElement basinModel, BasinModel basin) {
        super(basinModel, basin);
        // The empty initComponents() leaves the panel without components.
        initComponents();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Set the contents of the layout of this panel.
     */
    @Override
    public void initComponents() {
    }

    /**
     * When the change event occurs, determine its source and act accordingly.
     */
    @Override
    public boolean hasChanges(NodeType event) {
        // Both branches return false, so BASIN gets no special handling.
        if(event.equals(NodeType.BASIN)) {
            return false;
        }
        // As no actions are expected to occur here
        return false;
    }

    /**
     * Can this panel stores its contents?
     */
    @Override
    public boolean apply() {
        return true; // always successful, we have nothing we can change
    }

    @Override
    public void updateText(String s) {
    }

    @Override
    public void refresh() {
    }

}
