/*
 * Gives any basin element the base result statistics, adding no statistics of its own.
 */
package hms.model.data.results;

import hms.model.basin.BasinElement;

import java.time.LocalDateTime;

public class ElementResults extends BasinResults {
    public ElementResults(BasinElement element, LocalDateTime startTime, int intervalMinutes) {
        super(element, startTime, intervalMinutes);
    }
}
