package hms.model.ensemble;

/**
 * Base of the listeners to the ensemble analyses of a project. It registers with the store on
 * construction; the callbacks do nothing here.
 */
public class EnsembleAnalysisListener {

    private EnsembleAnalysisStore store;

    /**
     * @param store the store to listen to
     */
    public EnsembleAnalysisListener(EnsembleAnalysisStore store) {
        this.store = store;
        if (store != null) {
            store.addListener(this);
        }
    }

    /**
     * Stops listening. Safe to call twice.
     */
    public void dispose() {
        if (store != null) {
            store.removeListener(this);
            store = null;
        }
    }

    /**
     * @param analysis an analysis added to the store
     */
    public void analysisAdded(EnsembleAnalysis analysis) {
    }

    /**
     * @param analysis an analysis removed from the store
     */
    public void analysisRemoved(EnsembleAnalysis analysis) {
    }
}
