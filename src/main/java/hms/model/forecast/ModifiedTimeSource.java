package hms.model.forecast;

import java.time.ZonedDateTime;

/**
 * One place an element's adjustments are kept: given the latest modified time found so far, it
 * returns the later of that time and its own adjustments' times.
 */
@FunctionalInterface
interface ModifiedTimeSource {

    /**
     * @param maxModified the latest modified time found so far
     * @return that time, or a later one of this source's adjustments
     */
    ZonedDateTime latestModifiedTime(ZonedDateTime maxModified);
}
