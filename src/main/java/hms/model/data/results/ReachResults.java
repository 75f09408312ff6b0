package hms.model.data.results;

import hms.model.basin.ReachElement2;

import java.time.LocalDateTime;

/**
 * Adds no statistics beyond those built by the base results class.
 */
public class ReachResults extends BasinResults {
    public ReachResults(final ReachElement2 element, final LocalDateTime start, final int interval) {
        super(element, start, interval);
    }
}
