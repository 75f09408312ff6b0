/*
 * Statistics for an element with inflow: flow extremes with their times, inflow volume and depth,
 * and channel-loss volume and depth, starting as new values with null times and filled by
 * ReachDataRecord.
 */
package hms.results;

import hec.heclib.util.HecDouble;

import java.time.LocalDateTime;

public class InflowStatistics extends ElementStatistics {

    public HecDouble inflowMaximum = new HecDouble();
    public LocalDateTime inflowMaximumTime = null;
    public HecDouble inflowMinimum = new HecDouble();
    public LocalDateTime inflowMinimumTime = null;
    public HecDouble inflowVolume = new HecDouble();
    public HecDouble inflowDepth = new HecDouble();
    public HecDouble channelLossVolume = new HecDouble();
    public HecDouble channelLossDepth = new HecDouble();

}
