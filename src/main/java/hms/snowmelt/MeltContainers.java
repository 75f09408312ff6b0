package hms.snowmelt;

import hec.io.PairedDataContainer;

/**
 * The melt curves that {@link PairedDataGenerator} builds from a melt-rate table: cumulative melt
 * and melt rate against temperature, each as the table itself and in its serial form for plotting.
 *
 * @param meltContainer cumulative melt at the table's temperatures
 * @param serialMeltContainer cumulative melt in its serial form
 * @param meltRateContainer melt rate at the table's temperatures
 * @param serialRateContainer melt rate in its serial form
 */
public record MeltContainers(PairedDataContainer meltContainer,
                             PairedDataContainer serialMeltContainer,
                             PairedDataContainer meltRateContainer,
                             PairedDataContainer serialRateContainer) {
}
