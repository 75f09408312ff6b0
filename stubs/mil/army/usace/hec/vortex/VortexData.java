/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: one record of gridded
 * data, such as a grid, that covers a time window.
 */
package mil.army.usace.hec.vortex;

import java.time.ZonedDateTime;

/**
 * A data record that holds values for a time window.
 */
public interface VortexData {

    /**
     * @return the start of the window the values stand for
     */
    ZonedDateTime startTime();

    /**
     * @return the end of the window; equal to the start for an instantaneous record
     */
    ZonedDateTime endTime();
}
