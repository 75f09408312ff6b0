/*
 * Stand-in (stubs/) for the USGS water-data client library: the description of one time series
 * that the USGS keeps for a monitoring location.
 */
package mil.army.usace.hec.usgs.io;

import java.time.ZonedDateTime;

/**
 * Identifies one USGS time series: the location it belongs to, what it measures, which
 * statistic it holds and the time its values span.
 *
 * @param timeSeriesId         the service's identifier of the time series
 * @param monitoringLocation   the location the series belongs to
 * @param parameter            the observed parameter
 * @param statistic            the statistic the values are
 * @param beginTime            the time of the first value kept, or null when not known
 * @param endTime              the time of the last value kept, or null when not known
 */
public record UsgsTimeSeriesMetadata(String timeSeriesId, UsgsMonitoringLocation monitoringLocation,
                                     UsgsParameter parameter, UsgsStatisticId statistic,
                                     ZonedDateTime beginTime, ZonedDateTime endTime) {
}
