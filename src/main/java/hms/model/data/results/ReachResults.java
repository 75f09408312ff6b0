/*
 * Results for a reach element, with all behaviour inherited from BasinResults unchanged.
 */
package hms.model.data.results;

import hms.model.basin.ReachElement;

import java.time.LocalDateTime;

public class ReachResults extends BasinResults {
    public ReachResults(final ReachElement element, final LocalDateTime start, final int interval) {
        super(element, start, interval);
    }
}
