package hms.model.project;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.util.DateTimes;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Set;
import java.util.TimeZone;

/**
 * Start and end are local date-times and may be null until set; validate reports each missing
 * part.
 */
public class TimeWindow {  
  /** Start time for this time window */
  private LocalDateTime start;

  /** End time for this time window */
  private LocalDateTime end;

  /** Interval in minutes */
  private int interval;

  /** The time zone corresponding to this time window*/
  private TimeZone timeZone;

  // Minutes of allowable time intervals.
  private static final Set<Integer> validIntervals =
      Set.of(1, 2, 3, 4, 5, 6, 10,
                            15, 20, 30, 60, 120, 180,
                            240, 360, 480, 720, 1440);

  /**
   * Builds a window with null start and end and an interval of 0.
   */
  public TimeWindow(TimeZone tmz) {
    // An interval of 0 is outside the allowed set, so validate fails until setInterval is called.
    this.start = null;
    this.end = null;
    this.interval = 0;
    this.timeZone = tmz;
  }

  /**
   * Constructor for TimeWindow.
   * @param start LocalDateTime
   * @param end LocalDateTime
   * @param interval int
   */
  public TimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
    // Requires an active project, which supplies the time zone.
    this.start = start;
    this.end = end;
    this.interval = interval;

    // Defaults to project time zone
    this.timeZone = DataStore.getActiveProject().projectTimeZone();
  }

  /**
   * Copy TimeWindow of a supplied TimeWindow object
   *
   * @param tw the TimeWindow to copy
   */
  public TimeWindow(TimeWindow tw) {
    this.start = tw.getStart();
    this.end = tw.getEnd();
    this.interval = tw.getInterval();
    if (tw.getTimeZone() != null) {
      // TimeZone is mutable, so the copy gets its own clone; a null zone falls back to the active
      // project zone.
      this.timeZone = (TimeZone) tw.getTimeZone().clone();
    } else {
      this.timeZone = DataStore.getActiveProject().projectTimeZone();
    }
  }

  public LocalDateTime getStart() {
    return start;
  }

  public void setStart(LocalDateTime start) {
    this.start = start;
  }

  public LocalDateTime getEnd() {
    return end;
  }

  public void setEnd(LocalDateTime end) {
    this.end = end;
  }

  public int getInterval() {
    return interval;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  public TimeZone getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(TimeZone timeZone) {
    this.timeZone = timeZone;
  }

  public void setStartDate(String dateText) {
    LocalDate date = DateTimes.parseDateFlexible(dateText);
    if (date != null) {
      // With no start yet the date begins at midnight; otherwise the current time of day is kept.
      if (this.start == null) {
        this.start = date.atStartOfDay();
      } else {
        this.start = LocalDateTime.of(date, this.start.toLocalTime());
      }
    } else {
      // Unparsable text clears the start rather than keeping the old value.
      this.start = null;
    }
  }

  public void setStartTime(String timeText) {
    LocalDate datePart;
    if (start == null) {
      // Without a date, the time lands on LocalDate.EPOCH until setStartDate supplies one.
      datePart = LocalDate.EPOCH;
    } else {
      datePart = start.toLocalDate();
    }

    LocalTime time = DateTimes.parseTimeFlexible(timeText);
    if (time != null) {
      this.start = LocalDateTime.of(datePart, time);
    } else {
      this.start = null;
    }
  }

  public void setEndDate(String dateText) {
    LocalDate date = DateTimes.parseDateFlexible(dateText);
    if (date != null) {
      if (this.end == null) {
        this.end = date.atStartOfDay();
      } else {
        this.end = LocalDateTime.of(date, this.end.toLocalTime());
      }
    } else {
      this.end = null;
    }
  }

  public void setEndTime(String timeText) {
    LocalDate datePart;
    if (end == null) {
      // Same rule as setStartTime: with no end yet, the time lands on LocalDate.EPOCH.
      datePart = LocalDate.EPOCH;
    } else {
      datePart = this.end.toLocalDate();
    }

    LocalTime time = DateTimes.parseTimeFlexible(timeText);
    if (time != null) {
      this.end = LocalDateTime.of(datePart, time);
    } else {
      this.end = null;
    }
  }

  /**
   * Check the validity of a time window. Messages will be posted to
   * ErrorProcessor.
   *
   * @param label label used in the messages
   * @return count of errors, zero if the window is valid
   */
  public int validate(String label) {
    // Error count
    int errors = 0;
    // Arguments for each message
    Object[] arr = {label};

    LocalDateTime start = getStart();
    if (start == null) {
      ErrorProcessor.notifyError(14951, arr,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    }
    LocalDateTime end = getEnd();
    if (end == null) {
      ErrorProcessor.notifyError(14952, arr,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    }
    int interval = getInterval();
    if (!isValidInterval(interval)) {
      ErrorProcessor.notifyError(14953, arr,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    }
    // Equal start and end pass here but then fail the step count with zero steps.
    if (start != null && end != null && start.isAfter(end)) {
      ErrorProcessor.notifyError(14954, arr,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    }

    // if accumulated errors return
    if (errors > 0) return errors;

    // Checks for step count, leftover time and alignment of the window
    if (countSteps() <= 0) {
      // The step checks need non-null times and a valid interval, hence the early return above.
      // Only the first failure is reported: zero steps, then leftover, then alignment.
      ErrorProcessor.notifyError(14955, arr,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    } else if (hasLeftover()) {
      ErrorProcessor.notifyError(14956, arr,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    } else if (isMisaligned()) {
      ErrorProcessor.notifyError(14959, arr,
          ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      errors++;
    }

    return errors;
  }

  /**
   * Test if the interval is one of the allowed intervals.
   *
   * @param interval interval in minutes
   * @return true if the interval is allowed
   */
  private static boolean isValidInterval(int interval) {
    // Every allowed interval divides 1440, the minutes in a day, so a start aligned to the minute
    // of the day keeps steps aligned on every day.
    return validIntervals.contains(interval);
  }

  /**
   * Number of whole intervals between start and end.
   *
   * @return interval count, or -1 if interval, start or end is undefined
   */
  private long countSteps() {
    int interval = getInterval();
    LocalDateTime start = getStart();
    LocalDateTime end = getEnd();

    long intervalCount = -1;

    if (interval > 0 && start != null && end != null) {
      // The total counted minutes
      long timeCount = start.until(end, ChronoUnit.MINUTES);
      // Truncating division; leftover minutes are caught by hasLeftover. Returns -1 when the
      // window is incomplete.
      intervalCount = timeCount / interval;
    }

    return intervalCount;
  }

  /**
   * Check whether start plus the whole intervals misses the end time.
   *
   * @return true if the window is not a whole number of intervals
   */
  private boolean hasLeftover() {
    long intervalCount = countSteps();
    int interval = getInterval();

    LocalDateTime start = getStart();
    LocalDateTime end = getEnd();

    // Example: 00:00 to 01:10 at 30 minutes gives 2 steps, and 00:00 + 60 = 01:00 differs from
    // 01:10, so there is leftover.
    LocalDateTime windowPredict = start.plusMinutes(intervalCount * interval);
    return !windowPredict.isEqual(end);
  }

  /**
   * Check whether the start time is not aligned to the interval.
   * @return true if the start is misaligned
   */
  private boolean isMisaligned() {
    LocalDateTime start = getStart();
    int interval = getInterval();
    // floorMod keeps the result non-negative. Example: a 00:10 start at 15 minutes gives 10, which
    // is misaligned; a 01:00 start at 60 gives 0.
    return Math.floorMod(DateTimes.minutesOfDay(start), interval) != 0;
  }
}
