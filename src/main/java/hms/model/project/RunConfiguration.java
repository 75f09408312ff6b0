package hms.model.project;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;

/**
 * The timing of the run that a gridded meteorologic method stores its data for: its time window,
 * the time after which stored data is needed and the last time step of the run.
 */
public interface RunConfiguration extends RunInfo {

    /**
     * @return the time before which stored data is not needed, or null when all of it is
     */
    ZonedDateTime getCutoffTime();

    /**
     * @return the start of the last time step of the run
     */
    LocalDateTime getLastTime();
}
