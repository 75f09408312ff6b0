package hms.snowmelt;

import hec.io.PairedDataContainer;

/**
 * The smoothed melt curves that {@link PairedDataGenerator} fits with a spline: cumulative melt
 * and its derivative, the melt rate, against temperature.
 *
 * @param splineMeltContainer cumulative melt along the spline
 * @param splineMeltRateContainer melt rate along the spline
 */
public record SplineContainers(PairedDataContainer splineMeltContainer,
                               PairedDataContainer splineMeltRateContainer) {
}
