/*
 * Builds weight-averaged soil-layer outputs for the layered Green and Ampt loss method on top of
 * AccumulatorBase. Each accumulate call adds a BasinRate's layer contents and depths, each
 * multiplied by the rate's weight, into running sums; the extended variant also sums percolation
 * and seepage. The write methods divide each sum by the base class's totalWeight and store the
 * resulting mean on the matching output series of the shared LayeredGreenAmptMethod. reset zeroes
 * every sum for the next interval, and each override calls its super method first so the base
 * totals move in step with these sums.
 */
package app.model.basin.loss;

import hms.model.TimeStep;
import hms.model.basin.BasinRate;

class LayeredGreenAmptAccumulator extends AccumulatorBase {

    /**
     * Running sums of value times weight; dividing one by totalWeight gives the weighted mean for
     * the interval.
     */
    double sumLayer1Content;
    double sumLayer2Content;
    double sumLayer1Depth;
    double sumLayer2Depth;
    /**
     * Filled only by accumulateExtended and read only by writeExtended; reset clears them along
     * with the layer sums.
     */
    double sumPercolationRate;
    double sumSeepageRate;
    /**
     * The same object handed to the base constructor; kept here to reach the layer, percolation
     * and seepage output series.
     */
    final LayeredGreenAmptMethod lossOutputs;

    /**
     * Constructor: assign the LayeredGreenAmptMethod data pointers.
     */
    public LayeredGreenAmptAccumulator(LayeredGreenAmptMethod lossOutputs) {
        super(lossOutputs);
        this.lossOutputs = lossOutputs;
    }

    @Override
    protected void accumulate(BasinRate basinRate) {
        super.accumulate(basinRate);
        // Example: a rate with weight 0.25 and layer 1 content 0.3 adds 0.075 to sumLayer1Content.
        double gt = basinRate.getWeight();

        sumLayer1Content += basinRate.getLayerContent(1) * gt;
        sumLayer2Content += basinRate.getLayerContent(2) * gt;
        sumLayer1Depth += basinRate.getLayerDepth(1) * gt;
        sumLayer2Depth += basinRate.getLayerDepth(2) * gt;
    }

    @Override
    protected void writeAccumulated(TimeStep timeStep) {
        super.writeAccumulated(timeStep);
        // Weighted mean: weights 0.25 and 0.75 with layer 1 contents 0.3 and 0.1 give a sum of
        // 0.075 + 0.075 = 0.15, and a totalWeight of 1.0 yields 0.15.
        lossOutputs.getLayer1ContentOutput().set(timeStep, sumLayer1Content / totalWeight);
        lossOutputs.getLayer2ContentOutput().set(timeStep, sumLayer2Content / totalWeight);
        lossOutputs.getLayer1DepthOutput().set(timeStep, sumLayer1Depth / totalWeight);
        lossOutputs.getLayer2DepthOutput().set(timeStep, sumLayer2Depth / totalWeight);
    }

    @Override
    protected void reset() {
        super.reset();
        sumLayer1Content = 0.0;
        sumLayer2Content = 0.0;
        sumLayer1Depth = 0.0;
        sumLayer2Depth = 0.0;
        sumPercolationRate = 0.0;
        sumSeepageRate = 0.0;
    }

    @Override
    protected void accumulateExtended(BasinRate basinRate) {
        super.accumulateExtended(basinRate);
        double gt = basinRate.getWeight();

        // Adds into the same layer sums as accumulate, so both paths share one set of running
        // totals until reset.
        sumLayer1Content += basinRate.getLayerContent(1) * gt;
        sumLayer2Content += basinRate.getLayerContent(2) * gt;
        sumLayer1Depth += basinRate.getLayerDepth(1) * gt;
        sumLayer2Depth += basinRate.getLayerDepth(2) * gt;
        sumPercolationRate += basinRate.getPercolation() * gt;
        sumSeepageRate += basinRate.getSeepage() * gt;
    }

    @Override
    protected void writeExtended(TimeStep timeStep) {
        super.writeExtended(timeStep);
        lossOutputs.getLayer1ContentOutput().setExtended(timeStep, sumLayer1Content / totalWeight);
        lossOutputs.getLayer2ContentOutput().setExtended(timeStep, sumLayer2Content / totalWeight);
        lossOutputs.getLayer1DepthOutput().setExtended(timeStep, sumLayer1Depth / totalWeight);
        lossOutputs.getLayer2DepthOutput().setExtended(timeStep, sumLayer2Depth / totalWeight);
        lossOutputs.getPercolationOutput().setExtended(timeStep, sumPercolationRate / totalWeight);
        lossOutputs.getSeepageOutput().setExtended(timeStep, sumSeepageRate / totalWeight);
    }

}
