package hms.results;

import hec.heclib.util.HecDouble;

import java.time.LocalDateTime;

/**
 * The statistics of a subbasin: beside the outflow statistics, the peak snow water equivalent and
 * its time. Fields the compute did not give keep an empty value and a null time.
 */
public class SweData extends ElementStatistics
{
	/** The peak snow water equivalent. */
	public HecDouble sweValue = new HecDouble();

	/** The time of the peak snow water equivalent. */
	public LocalDateTime sweTime = null;
}
