/*
 * Stand-in (stubs/) for the USGS water-data client library: the description of one time series
 * that the USGS keeps for a monitoring location.
 */
package mil.army.usace.hec.usgs.io;

/**
 * Identifies one USGS time series: the location it belongs to, what it measures and which
 * statistic it holds.
 *
 * @param timeSeriesId         the service's identifier of the time series
 * @param monitoringLocation   the location the series belongs to
 * @param parameter            the observed parameter
 * @param statistic            the statistic the values are
 */
public record UsgsTimeSeriesMetadata(String timeSeriesId, UsgsMonitoringLocation monitoringLocation,
                                     UsgsParameter parameter, UsgsStatisticId statistic) {
}
