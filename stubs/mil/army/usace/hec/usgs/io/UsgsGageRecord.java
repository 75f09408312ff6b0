/*
 * Stand-in (stubs/) for the USGS water-data client library: one time series of values fetched
 * for one monitoring location and parameter, on a regular time step.
 */
package mil.army.usace.hec.usgs.io;

import java.time.ZonedDateTime;

/**
 * A regular time series from the USGS. Steps for which the service returned no value hold the
 * no-data value, so times and values always pair by index.
 */
public final class UsgsGageRecord {

    private final UsgsMonitoringLocation monitoringLocation;
    private final UsgsParameter parameter;
    private final ZonedDateTime[] times;
    private final double[] values;
    private final long intervalSeconds;

    UsgsGageRecord(UsgsMonitoringLocation monitoringLocation, UsgsParameter parameter,
                   ZonedDateTime[] times, double[] values, long intervalSeconds) {
        this.monitoringLocation = monitoringLocation;
        this.parameter = parameter;
        this.times = times;
        this.values = values;
        this.intervalSeconds = intervalSeconds;
    }

    /**
     * A record with no values and no location, which stands for a response without data.
     */
    static UsgsGageRecord empty() {
        return new UsgsGageRecord(null, UsgsParameter.UNKNOWN, new ZonedDateTime[0], new double[0], 0);
    }

    /**
     * @return the number of time steps
     */
    public int size() {
        return values.length;
    }

    /**
     * @return the time step in seconds; 0 for a record with fewer than two values
     */
    public long getIntervalSeconds() {
        return intervalSeconds;
    }

    /**
     * @return the time of each step, a copy that the caller may change
     */
    public ZonedDateTime[] getTimes() {
        return times.clone();
    }

    /**
     * @return the value of each step, a copy that the caller may change
     */
    public double[] getValues() {
        return values.clone();
    }

    /**
     * @return the value that marks a step without data (NaN)
     */
    public double getNoDataValue() {
        return Double.NaN;
    }

    /**
     * @return the observed parameter
     */
    public UsgsParameter getParameter() {
        return parameter;
    }

    /**
     * @return the location the values were measured at
     */
    public UsgsMonitoringLocation getMonitoringLocation() {
        return monitoringLocation;
    }
}
