/*
 * Plain holder that readComputeOptions fills from a command's ComputeOptions element; it has no
 * behaviour of its own.
 */
package hms.command;

import java.time.LocalDateTime;

/**
 * This class represents the &lt;ComputeOptions&gt; element.
 *
 */
public class ComputeOptions {
    String dssFileName;
    String outputFPart;
    String computeDirectory;
    LocalDateTime lookbackStartTime;
    LocalDateTime forecastStartTime;
    LocalDateTime forecastEndTime;
    String simulationName;
    boolean forceRecompute;
    /**
     * False when the element is absent; the other fields then stay null or false.
     */
    boolean computeOptionsPresent;

    protected ComputeOptions() {
    }
}
