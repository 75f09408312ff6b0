package hms.model.data;

import java.time.LocalDateTime;
import java.util.Objects;

/**
 * Ordered by start, then by end. Both fields are null after the no-argument constructor, so such
 * an instance cannot be compared or passed to equals.
 */
public class TimeInterval implements Comparable {

    private final LocalDateTime start;
    private final LocalDateTime end;


    public TimeInterval() {
        this.start = null;
        this.end = null;
    }

    public TimeInterval(LocalDateTime start, LocalDateTime end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        } else if(!(obj instanceof TimeInterval)) {
            return false;
        }
        TimeInterval that = (TimeInterval) obj;
        // Uses LocalDateTime.equals, which gives the same result as the isEqual checks in
        // compareRange.
        return this.start.equals(that.start) && this.end.equals(that.end);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end);
    }

    /**
     * Returns -1, 0 or 1. Example: [01:00, 03:00] against [01:00, 02:00] has equal starts and a
     * later end, so it gives 1.
     */
    public int compareRange(TimeInterval that) {
        // if timeRange 1 is totally the same, return 0
        if (this.start.isEqual(that.start) && this.end.isEqual(that.end)) {
            return 0;
        }

        // if timeRange 1 start is earlier, return -1
        if (this.start.isBefore(that.start)) {
            return -1;
        }

        // if timeRange 1 start is later, return 1;
        else if (this.start.isAfter(that.start)) {
            return 1;
        }

        // if timeRange 1 start is equal, but end date is earlier, return -1
        else if (this.start.isEqual(that.start) && this.end.isBefore(that.end)) {
            return -1;
        }
        // if timeRange 1 start is equal, but end date is later, return 1
        else {
            return this.start.isEqual(that.start) && this.end.isAfter(that.end) ? 1 : 0;
        }
    }

    public LocalDateTime getStart() {
        return start;
    }

    public LocalDateTime getEnd() {
        return end;
    }

    @Override
    public int compareTo(Object obj) {
        // Throws ClassCastException when obj is not a TimeInterval.
        return this.compareRange((TimeInterval) obj);
    }
}
