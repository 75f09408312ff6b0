/*
 * Holds summary values for one series, adding variance, rate and count to the start, end, minimum,
 * maximum, total and average values and a label.
 */
package hms.results;

import hec.heclib.util.HecDouble;

import java.time.LocalDateTime;

public class ExtendedSeriesSummary
{
	public int status = 0;

	public HecDouble startValue = new HecDouble();
	public LocalDateTime startTime = null;

	public HecDouble endValue = new HecDouble();
	public LocalDateTime endTime = null;

	public HecDouble minValue = new HecDouble();
	public HecDouble maxValue = new HecDouble();

	public String label = "";

	public HecDouble totalValue = new HecDouble();
	public HecDouble averageValue = new HecDouble();

	public HecDouble varianceValue = new HecDouble();

	public HecDouble rateValue = new HecDouble();
	public HecDouble countValue = new HecDouble();

	/**
	 * Valid only when status is nonzero and both times are set; the defaults fail this check.
	 */
	public boolean isValid()
	{
		return status != 0 && startTime != null && endTime != null;
	}
}
