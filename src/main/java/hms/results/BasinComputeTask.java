/*
 * Runs every element of an uncertainty analysis's basin model through the owning results manager,
 * packaged as a task for an executor. The basin model is taken from a shared proxy, held for the
 * whole loop and released afterwards.
 */
package hms.results;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinProxy;
import hms.model.data.DataStore;
import hms.model.project.ElementType;
import hms.model.sampling.UncertaintyAnalysis;

import java.util.concurrent.Callable;

class BasinComputeTask implements Callable
{
    private UncertaintyAnalysis run;
    final ResultsManager owner;

    public BasinComputeTask(ResultsManager owner, UncertaintyAnalysis run) {
        this.owner = owner;
        this.run = run;
    }

    /**
     * Returns 0 when the owner is already disposed, when no basin proxy matches the run's basin
     * name, or after all elements have run; any throwable gives -1.
     */
    public Integer computeBasins() throws Exception
    {
        try {
            if (owner.isDisposed()) {
                return 0;
            }

            BasinProxy proxy = DataStore.getInstance().getBasinProxy(run.getBasinName());
            if (proxy == null) {
                return 0;
            }

            {
                BasinModel model = proxy.acquire();
                try {
                    for (BasinElement element : model.getElements(ElementType.UNSPECIFIED)) {
                        owner.runElement(run, "", element.getName(), false);
                    }
                }
                finally  {
                    // Release sits in finally so the proxy is handed back even when runElement
                    // throws partway through the elements.
                    proxy.release();
                }
            }
            return 0;
        } catch (Throwable e) {
            // Errors are reported only while the owner is not disposed, so a task that outlives
            // its manager returns -1 without notifying.
            if (!owner.isDisposed()) {
                ErrorProcessor.notifyError(e);
            }
            return -1;
        }
    }

    @Override
    public Object call() throws Exception {
        return computeBasins();
    }
}
