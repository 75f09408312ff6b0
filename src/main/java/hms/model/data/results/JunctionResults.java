/*
 * Results for a junction element, adding nothing to the BasinResults behaviour it extends.
 */
package hms.model.data.results;

import hms.model.basin.SourceElement;

import java.time.LocalDateTime;

public class JunctionResults extends BasinResults {
    public JunctionResults(final SourceElement element, final LocalDateTime start, final int interval) {
        super(element, start, interval);
    }
}
