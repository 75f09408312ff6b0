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

	/** The gage whose record the summary is compared with. */
	public String gageName = "";

	/** The peak of the observed record. */
	public HecDouble peakValue = new HecDouble();

	/** The time of the observed peak. */
	public LocalDateTime peakDateTime = null;

	/** The root mean square error over the standard deviation of the observed record. */
	public HecDouble rmse = new HecDouble();

	/** The Nash-Sutcliffe efficiency against the observed record. */
	public HecDouble nashSutcliffe = new HecDouble();

	/** The percent bias against the observed record. */
	public HecDouble percentBias = new HecDouble();

	/** The modified Kling-Gupta efficiency against the observed record. */
	public HecDouble klingGupta = new HecDouble();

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
