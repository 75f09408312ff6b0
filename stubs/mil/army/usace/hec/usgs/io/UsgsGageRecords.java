/*
 * Stand-in (stubs/) for the USGS water-data client library: the set of time series that one
 * values request returned.
 */
package mil.army.usace.hec.usgs.io;

import java.util.List;

/**
 * The time series of one response, in the order the service first named them.
 */
public final class UsgsGageRecords {

    private final List<UsgsGageRecord> records;

    UsgsGageRecords(List<UsgsGageRecord> records) {
        this.records = List.copyOf(records);
    }

    /**
     * @param location the location to keep
     * @return the records of that location alone
     */
    public UsgsGageRecords filter(UsgsMonitoringLocation location) {
        return new UsgsGageRecords(records.stream()
                .filter(r -> r.getMonitoringLocation().equals(location))
                .toList());
    }

    /**
     * @return the first record; an empty record when there is none, so that callers can test its
     *         size instead of null
     */
    public UsgsGageRecord first() {
        return records.isEmpty() ? UsgsGageRecord.empty() : records.getFirst();
    }
}
