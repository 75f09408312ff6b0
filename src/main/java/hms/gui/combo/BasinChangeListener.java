package hms.gui.combo;

import javax.swing.SwingUtilities;

import hms.model.basin.BasinModel;
import hms.model.basin.BasinWatcher;
import hms.model.basin.identifier.ElementIdentifier;

/**
 * Keeps a {@link BasinChooser} in step with the zones of its basin model: when a zone is added,
 * removed or renamed, the chooser's list is built again.
 */
class BasinChangeListener extends BasinWatcher {

    /** The chooser whose list follows the model. */
    private final BasinChooser owner;

    /**
     * Start watching the model for the chooser.
     *
     * @param owner the chooser
     * @param model the basin model whose zones it lists
     */
    BasinChangeListener(BasinChooser owner, BasinModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void basinAdded(ElementIdentifier basin) {
        refresh();
    }

    @Override
    public void basinRemoved(ElementIdentifier basin) {
        refresh();
    }

    @Override
    public void basinRenamed(String oldName, String currentBasinName) {
        refresh();
    }

    /**
     * Rebuild the chooser's list on the event thread, where model events may not arrive.
     */
    private void refresh() {
        SwingUtilities.invokeLater(owner::refreshZones);
    }
}
