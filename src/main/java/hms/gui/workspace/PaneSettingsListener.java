package hms.gui.workspace;

import hms.model.ProgramSettingsListener;
import hms.model.data.DataStore;

import java.util.Locale;

import javax.swing.SwingUtilities;

/**
 * Rebuilds the message styles of the pane when the program settings change their colours or
 * locale.
 */
class PaneSettingsListener extends ProgramSettingsListener {

    private WorkspacePane pane;

    /**
     * @param pane the pane whose styles follow the settings
     */
    PaneSettingsListener(WorkspacePane pane) {
        super(DataStore.preferences());
        this.pane = pane;
    }

    /**
     * Release references before setting out of scope.
     */
    void release() {
        detach();
        pane = null;
    }

    @Override
    public void onUpdated() {
        WorkspacePane target = pane;
        if (target != null) {
            SwingUtilities.invokeLater(target::updateStyles);
        }
    }

    @Override
    public void onLocaleChanged(Locale locale) {
        onUpdated();
    }
}
