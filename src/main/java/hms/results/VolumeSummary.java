package hms.results;

import hec.heclib.util.HecDouble;

import java.time.LocalDateTime;

public class VolumeSummary
{
	public int status = 0;

	public HecDouble startValue = new HecDouble();
	public LocalDateTime startTime = null;

	public HecDouble endValue = new HecDouble();
	public LocalDateTime endTime = null;

	public String label = "";

	public HecDouble minValue = new HecDouble();
	public HecDouble maxValue = new HecDouble();

	public HecDouble averageValue = new HecDouble();
	public HecDouble totalValue = new HecDouble();

	/**
	 * Valid only when status is nonzero and both start and end times are set.
	 */
	public boolean isValid()
	{
		return status != 0 && startTime != null && endTime != null;
	}
}
