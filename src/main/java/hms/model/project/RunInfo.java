package hms.model.project;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;

/**
 * The time window of a compute run as the meteorologic methods read it.
 */
public interface RunInfo {

    /**
     * @return the start of the compute window
     */
    LocalDateTime getStartTime();

    /**
     * @return the end of the compute window
     */
    LocalDateTime getEndTime();

    /**
     * @return the time step of the compute, in minutes
     */
    int getInterval();

    /**
     * @return the start of the whole simulation
     */
    ZonedDateTime getSimStart();
}
