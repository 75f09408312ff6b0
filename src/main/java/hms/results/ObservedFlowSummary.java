package hms.results;

import hec.heclib.util.HecDouble;

import java.time.LocalDateTime;

/**
 * The comparison of an element's outflow with its observed flow: beside the fields of
 * {@link FlowSummary}, the volume of the observed record as a volume and as a depth.
 */
public class ObservedFlowSummary extends FlowSummary
{
	/** The observed volume as a depth over the drainage area. */
	public HecDouble linearValue = new HecDouble();

	/** The observed volume. */
	public HecDouble volume = new HecDouble();

	/** The observed volume, in acre-feet or thousands of cubic metres. */
	public HecDouble acreFeetVolume = new HecDouble();

	/** The observed volume as a depth, in inches or millimetres. */
	public HecDouble inchVolume = new HecDouble();

	/** The observed peak. */
	public HecDouble peak = new HecDouble();

	/** The time of the observed peak. */
	public LocalDateTime peakTime = null;

	/** The time where the observed record has a gap, or null when it has none. */
	public LocalDateTime times = null;
}
