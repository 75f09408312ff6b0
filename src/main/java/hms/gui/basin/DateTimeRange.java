package hms.gui.basin;

import java.time.LocalDateTime;

/**
 * The start and end of an objective row's time window, once its text was read.
 *
 * @param start the start
 * @param end   the end
 */
record DateTimeRange(LocalDateTime start, LocalDateTime end) {

    /**
     * @return the start
     */
    LocalDateTime getStart() {
        return start;
    }

    /**
     * @return the end
     */
    LocalDateTime getEnd() {
        return end;
    }
}
