package hms.model;

import hms.model.project.RunInfo;
import hms.util.DateTimes;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * One time step of a compute: the interval from its start to its end, and its number counted
 * from the first step of the run, which is step 1. A step's values are stamped with its end.
 * Steps are immutable; moving gives a new step.
 */
public final class TimeStep {

    private final LocalDateTime start;
    private final int interval;
    private final int index;

    /**
     * Creates a step from its start, length in minutes and number.
     */
    private TimeStep(LocalDateTime start, int interval, int index) {
        this.start = start;
        this.interval = interval;
        this.index = index;
    }

    /**
     * @param run a compute run or its timing
     * @return the first step of the run, starting at the run's start time
     */
    public static TimeStep first(RunInfo run) {
        return new TimeStep(run.getStartTime(), run.getInterval(), 1);
    }

    /**
     * @param run a compute run or its timing
     * @return the first step of the run; see first
     */
    public static TimeStep create(RunInfo run) {
        return first(run);
    }

    /**
     * @param run a compute run or its timing
     * @return the first step of the run; see first
     */
    public static TimeStep forRun(RunInfo run) {
        return first(run);
    }

    /**
     * @param run a compute run or its timing
     * @return the first step of the run; see first
     */
    public static TimeStep of(RunInfo run) {
        return first(run);
    }

    /**
     * @param start the start of the step
     * @param interval the length of the step, in minutes
     * @return a step numbered 1, as the first step of a compute starting then
     */
    public static TimeStep of(LocalDateTime start, int interval) {
        return new TimeStep(start, interval, 1);
    }

    /**
     * @param run a compute run or its timing
     * @return the first step of the run; see first
     */
    public static TimeStep startOf(RunInfo run) {
        return first(run);
    }

    /**
     * @param step the step to copy
     * @return an equal step
     */
    public static TimeStep copyOf(TimeStep step) {
        return new TimeStep(step.start, step.interval, step.index);
    }

    /**
     * @return the start of the step
     */
    public LocalDateTime getStart() {
        return start;
    }

    /**
     * @return the start of the step; see getStart
     */
    public LocalDateTime getStartTime() {
        return start;
    }

    /**
     * @return the end of the step
     */
    public LocalDateTime getEnd() {
        return start.plusMinutes(interval);
    }

    /**
     * @return the end of the step; see getEnd
     */
    public LocalDateTime getEndTime() {
        return getEnd();
    }

    /**
     * @return the time the step's values are stamped with, its end
     */
    public LocalDateTime getDateTime() {
        return getEnd();
    }

    /**
     * @return the time the step's values are stamped with; see getDateTime
     */
    public LocalDateTime getTime() {
        return getEnd();
    }

    /**
     * @return the day the step starts on
     */
    public LocalDate getDate() {
        return start.toLocalDate();
    }

    /**
     * @return the length of the step, in minutes
     */
    public int getInterval() {
        return interval;
    }

    /**
     * @return the length of the step, in minutes; see getInterval
     */
    public int getIntervalMinutes() {
        return interval;
    }

    /**
     * @return the length of the step, in minutes; see getInterval
     */
    public int getMinutes() {
        return interval;
    }

    /**
     * @return the number of the step; the first step of the run is 1
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return the number of the step; see getIndex
     */
    public int getStepIndex() {
        return index;
    }

    /**
     * @return the step's time stamp as messages show it
     */
    public String toDisplayString() {
        return DateTimes.formatDateAndLocalHourMinute(getEnd());
    }

    /**
     * @return the step's time stamp as messages show it; see toDisplayString
     */
    public String getHeader() {
        return toDisplayString();
    }

    /**
     * @return the step's time stamp as messages show it; see toDisplayString
     */
    public String getLabel() {
        return toDisplayString();
    }

    /**
     * @return the step's time stamp as messages show it; see toDisplayString
     */
    public String getName() {
        return toDisplayString();
    }

    /**
     * @return the step's time stamp as messages show it; see toDisplayString
     */
    public String getTimeString() {
        return toDisplayString();
    }

    /**
     * @return the step's time stamp as messages show it; see toDisplayString
     */
    public String getValue() {
        return toDisplayString();
    }

    /**
     * @return the step after this one
     */
    public TimeStep next() {
        return plusMinutes(interval);
    }

    /**
     * @return the step before this one
     */
    public TimeStep previous() {
        return plusMinutes(-interval);
    }

    /**
     * Moves the step by a number of minutes; its number moves by the whole steps passed.
     *
     * @param minutes minutes to move, negative to move back
     * @return the moved step
     */
    public TimeStep plusMinutes(int minutes) {
        int steps = interval == 0 ? 0 : minutes / interval;
        return new TimeStep(start.plusMinutes(minutes), interval, index + steps);
    }

    /**
     * @param minutes minutes to move; see plusMinutes
     * @return the moved step
     */
    public TimeStep offset(int minutes) {
        return plusMinutes(minutes);
    }

    /**
     * @param minutes minutes to move; see plusMinutes
     * @return the moved step
     */
    public TimeStep shift(int minutes) {
        return plusMinutes(minutes);
    }

    /**
     * @param minutes minutes to move; see plusMinutes
     * @return the moved step
     */
    public TimeStep roll(int minutes) {
        return plusMinutes(minutes);
    }

    /**
     * @param minutes minutes to move back
     * @return the step that many minutes earlier
     */
    public TimeStep stepBack(int minutes) {
        return plusMinutes(-minutes);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimeStep other && start.equals(other.start) && interval == other.interval;
    }

    @Override
    public int hashCode() {
        return start.hashCode() * 31 + interval;
    }

    @Override
    public String toString() {
        return toDisplayString();
    }
}
