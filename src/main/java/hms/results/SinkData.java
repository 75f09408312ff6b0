/*
 * Sink element statistics: the maximum and minimum inflow with their times, plus inflow volume and
 * depth, on top of the shared element statistics; times stay null until set.
 */
package hms.results;

import hec.heclib.util.HecDouble;

import java.time.LocalDateTime;

public class SinkData extends ElementStatistics
{
	public HecDouble maximumInflow = new HecDouble();
	public LocalDateTime maximumInflowTime = null;

	public HecDouble minimumInflow = new HecDouble();
	public LocalDateTime minimumInflowTime = null;

	public HecDouble inflowVolume = new HecDouble();
	public HecDouble inflowDepth = new HecDouble();
}
