package hms.results;

import hec.heclib.util.HecDouble;

import java.time.LocalDateTime;

public class DepthSummary
{
	public int status = 0;

	public HecDouble startValue = new HecDouble();
	public LocalDateTime startTime = null;

	public HecDouble endValue = new HecDouble();

	public String label = "";

	public HecDouble minValue = new HecDouble();
	public HecDouble maxValue = new HecDouble();

	public HecDouble averageValue = new HecDouble();
	public HecDouble totalValue = new HecDouble();

	/**
	 * There is no end time here, so validity needs only a nonzero status and a start time.
	 */
	public boolean isValid()
	{
		return status != 0 && startTime != null;
	}
}
