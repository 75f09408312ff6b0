package hms.model.data.grid;

import hms.model.data.grid2.RecordLocation;

import java.time.ZonedDateTime;

/**
 * The key of a grid read from a record over a time span: the record and the span.
 *
 * @param getSource the record read
 * @param start the span's start
 * @param end the span's end
 */
record GridCacheKey(RecordLocation getSource, ZonedDateTime start, ZonedDateTime end) {
}
