package hms.model.sampling;

import hms.model.data.distribution.ProbabilityDistribution;

/**
 * Listener to identify when the distribution object has changed
 *
 */
public class DistributionListener extends SamplingMethodObserver {
    /**
     * @param method the sampling method to observe
     */
    public DistributionListener(PdfSampling method) {
        super(method);
    }

    /**
     * When the distribution is changed, the new distribution is sent to each listener via
     * this notification method.
     *
     * @param pdf the new distribution
     */
    public void onDistributionChanged(ProbabilityDistribution pdf) {}
}
