package hms.results;

import hec.heclib.util.HecDouble;

import java.time.LocalDateTime;

/**
 * Container for element statistics.
 */
public class ElementStatistics
{
	/**
	 * The unit system of the statistics, 1 for US customary units and 2 for SI; views pick their
	 * unit labels from it.
	 */
	public int count = 0;

	/**
	 * Maximum inflow.
	 */
	public HecDouble maximum = new HecDouble();


	/**
	 * Maximum inflow time.
	 */
	public LocalDateTime maximumTime = null;


	/**
	 * Minimum inflow.
	 */
	public HecDouble minimum = new HecDouble();


	/**
	 * Minimum inflow time.
	 */
	public LocalDateTime minimumTime = null;


	/**
	 * Inflow volume.
	 */
	public HecDouble volume = new HecDouble();


	/**
	 * Inflow depth.
	 */
	public HecDouble depth = new HecDouble();


	/**
	 * Maximum diversion flow.
	 */
	public HecDouble diversionMaximum = new HecDouble();


	/**
	 * Maximum diversion flow time.
	 */
	public HecDouble diversionMaximumTime = new HecDouble();


	/**
	 * Minimum diversion flow.
	 */
	public HecDouble diversionMinimum = new HecDouble();


	/**
	 * Minimum diversion flow time.
	 */
	public HecDouble diversionMinimumTime = new HecDouble();


	/**
	 * Diversion flow volume.
	 */
	public HecDouble diversionVolume = new HecDouble();
}
