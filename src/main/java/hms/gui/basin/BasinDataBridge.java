package hms.gui.basin;

import java.util.logging.Level;
import java.util.logging.Logger;

import hms.model.basin.ElementAdapter;
import hms.model.basin.Subbasin;

/**
 * Forwards changes of a subbasin to a basin element panel.
 */
public class BasinDataBridge extends ElementAdapter {

    /**
     * Protected so subclasses can reach the panel; null after dispose.
     */
    protected BaseflowBasePanel etor;

    /**
     * Creates a bridge that forwards changes to the given panel.
     *
     * @param subor1   unused
     * @param etor1    the panel receiving the changes
     * @param subor    the subbasin listened to
     */
    public BasinDataBridge(final BaseflowBasePanel subor1,
            final BaseflowBasePanel etor1, final Subbasin subor) {
        super(subor);
        etor = etor1;
    }

    /**
     * Removes the subordinate listener from its base source and releases it's
     * reference.
     */
    @Override
    public void dispose() {
        super.dispose();
        // Later value changes then throw NullPointerException inside the try, and they are only
        // logged.
        etor = null;
    }

    /**
     * {@inheritDoc}
     *
     * @param st
     * @param remark
     */
    @Override

    public void valueChanged(java.lang.String st, java.lang.String remark) {

        try {
            // Only the remark reaches the panel; the first argument is dropped.
            etor.updateText(remark);
        } catch (final NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
