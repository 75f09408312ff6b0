/*
 * Carries the reservoir summary values set by ReservoirResults.getStatistics; a value whose
 * statistic is missing stays an empty HecDouble, and a missing time stays null.
 */
package hms.results;

import hec.heclib.util.HecDouble;

import java.time.LocalDateTime;

public class ReservoirSummary extends ElementStatistics
{
    public HecDouble inflowMaximum = new HecDouble();
    public LocalDateTime inflowMaximumTime = null;
    public HecDouble inflowMinimum = new HecDouble();
    public LocalDateTime inflowMinimumTime = null;
    public HecDouble inflowVolume = new HecDouble();
    public HecDouble inflowDepth = new HecDouble();
    public HecDouble storageMaximum = new HecDouble();
    public HecDouble poolElevationMaximum = new HecDouble();
}
