package hms.gui.basin;

import java.util.logging.Level;
import java.util.logging.Logger;

import hms.model.basin.BasinModelAdapter;
import hms.model.basin.BasinModel;

/**
 * Passes basin model name changes to the editor panel.
 */
class StringChangeBridge extends BasinModelAdapter {

    /** The ui component that receives the callback. */
    private BaseflowBasePanel etor;

    /**
     * Construct an instance, specifying the callback Ui component, and the
     * basin model to listen to.
     *
     * @param etor unused
     * @param editor the component notified of changes
     * @param basin the basin model to listen to
     */
    public StringChangeBridge(
            final BaseflowBasePanel etor,
            final BaseflowBasePanel editor, BasinModel basin) {
        super(basin);
        this.etor = editor;
    }

    /**
     * Removes the subordinate listener from its base source and releases it's
     * reference.
     */
    @Override
    public void dispose() {
        super.dispose();
        // After release, a late nameChanged throws NullPointerException inside its try, and it is
        // only logged.
        etor = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void nameChanged(java.lang.String name) {
        try {
            etor.runLater(name);
        } catch (final NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

}
