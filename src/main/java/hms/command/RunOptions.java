/*
 * Plain holder for the values RunSpec parses from a ComputeOptions element. Fields left unset keep
 * Java defaults (0, false, null), except eventSeed, which parsing sets to NaN.
 */
package hms.command;

import java.time.LocalDateTime;

/**
 * RunOptions holds the options read from the ComputeOptions element.
 */
class RunOptions {
    boolean fraCompute;
    int realization;
    int lifeCycle;
    int totalLifecycles;
    int event;
    int totalEvents;
    double eventSeed;
    String dssFileName;
    String outputFPart;
    String computeDirectory;
    LocalDateTime runStartTime;
    LocalDateTime runEndTime;
    String simulationName;
    boolean forceRecompute;
    boolean hasComputeOptions;
    boolean isModelFirstTime;

}
