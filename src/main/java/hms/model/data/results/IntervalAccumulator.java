/*
 * Holds the run start time and step length in minutes that a tracker needs to turn a step index
 * into a clock time, plus a step counter and a units code. Subclasses advance the counter once per
 * sample. reset clears only the counter, so a code set earlier survives it.
 */
package hms.model.data.results;

import java.time.LocalDateTime;

public class IntervalAccumulator {
    private final LocalDateTime startTime;
    private final int intervalMinutes;
    private int stepCount;
    private int code;

    IntervalAccumulator(LocalDateTime startTime, int intervalMinutes) {
        this.startTime = startTime;
        this.intervalMinutes = intervalMinutes;
        this.stepCount = 0;
        this.code = 0; // 2 == SI, any other value English
    }

    public void reset() {
        stepCount = 0;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public int getIntervalMinutes() {
        return intervalMinutes;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void incrementStepCount() {
        stepCount++;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
