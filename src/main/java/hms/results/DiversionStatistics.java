package hms.results;

import hec.heclib.util.HecDouble;

import java.time.LocalDateTime;

/**
 * Container for element statistics.
 */
public class DiversionStatistics extends ElementStatistics
{
	/**
	 * Maximum inflow.
	 */
	public HecDouble inflowMaximum = new HecDouble();


	/**
	 * Maximum inflow time.
	 */
	public LocalDateTime inflowMaximumTime = null;


	/**
	 * Minimum inflow.
	 */
	public HecDouble inflowMinimum = new HecDouble();


	/**
	 * Minimum inflow time.
	 */
	public LocalDateTime inflowMinimumTime = null;


	/**
	 * Inflow volume.
	 */
	public HecDouble inflowVolume = new HecDouble();


	/**
	 * Inflow depth.
	 */
	public HecDouble inflowDepth = new HecDouble();


	/**
	 * Maximum diversion flow.
	 */
	public HecDouble diversionFlowMaximum = new HecDouble();


	/**
	 * Maximum diversion flow time.
	 */
	public LocalDateTime diversionFlowMaximumTime = null;


	/**
	 * Minimum diversion flow.
	 */
	public HecDouble diversionFlowMinimum = new HecDouble();


	/**
	 * Minimum diversion flow time.
	 */
	public LocalDateTime diversionFlowMinimumTime = null;


	/**
	 * Diversion flow volume.
	 */
	public HecDouble diversionVolume2 = new HecDouble();


	/**
	 * Diversion flow depth.
	 */
	public HecDouble diversionDepth = new HecDouble();
}
