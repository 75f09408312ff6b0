package hms.gui.results;

import hms.Hms;
import hms.gui.DialogClient;

/**
 * Runnable to dispose graph dialog.
 *
 */
class GraphDialogCloser implements Runnable
{
    /**
     * Two references: dialog is the one hidden and disposed, and registeredDialog is the one
     * unregistered.
     */
    final GraphDialog registeredDialog;
    final GraphDialog dialog;

    /**
     * @param left the dialog to close
     * @param right the dialog to unregister
     */
    GraphDialogCloser(GraphDialog left, GraphDialog right)
    {
        super();
        this.dialog = left;
        this.registeredDialog = right;
    }

    @Override
    public void run()
    {

        // A hidden dialog is ignored, so repeated close requests do nothing.
        if (dialog.isVisible())
        {
            dialog.setVisible(false);

            dialog.graphPanel.cleanup();
            dialog.graphPanel = null;
            Hms.hmsDialogManager().unregister((DialogClient) this.registeredDialog);
            dialog.dispose();
        }
    }

}
