/*
 * Runs the wizard's shapefile read off the event thread and hands the outcome back to it.
 * doInBackground delegates to loadReaches, which calls the wizard; done runs on the event thread
 * afterwards, reports any failure unwrapped from get, and otherwise lets the wizard apply the
 * reaches.
 */
package hms.gui.maricopa;

import hms.ErrorProcessor;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

class MuskingumImportWorker extends SwingWorker
{
    final MaricopaMuskingumWizard wizard;

    MuskingumImportWorker(MaricopaMuskingumWizard wizard)
    {
        super();
        this.wizard = wizard;
    }

    protected Void loadReaches()
    {
        wizard.loadReaches();
        return null;
    }

    /**
     * Applies the read reaches; a read that threw is reported instead, and the wizard stays open.
     */
    @Override
    protected void done()
    {
        try {
            get();
        }
        catch (InterruptedException | ExecutionException ex) {
            ErrorProcessor.notifyError(ex.getCause() == null ? ex : ex.getCause());
            return;
        }
        wizard.applyReaches();
    }

    @Override
    protected Object doInBackground() throws Exception {
        return loadReaches();
    }
}
