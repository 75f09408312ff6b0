package hms.model.optimization;

import hms.model.basin.BasinModelAdapter;

/**
 * Keeps a trial's cached list of basin elements in step with its basin model: when the model's
 * elements change, the cache is cleared, so the elements are resolved again on next use.
 */
class ElementCache extends BasinModelAdapter {

    private final String basinName;
    private final OptimizationAnalysis analysis;

    /**
     * @param basinName the name of the basin model whose elements are cached
     * @param analysis the trial that holds the cache
     */
    ElementCache(String basinName, OptimizationAnalysis analysis) {
        super(analysis.getBasin());
        this.basinName = basinName;
        this.analysis = analysis;
    }

    /**
     * The model notifies a copy of its listeners, so the cache may leave the model here.
     */
    @Override
    public void elementsChanged() {
        analysis.clearBasinCache();
    }
}
