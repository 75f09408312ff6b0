package hms.model.met.depthArea;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessagePoster;

/**
 * The SCS 24-hour rainfall distributions of types I, IA, II and III as a storm pattern: the
 * cumulative fraction of the depth is read at each hour from the distribution and interpolated
 * linearly within the hour. The duration is fixed at 24 hours.
 */
public class ScsPattern extends StormPattern
{
	/** the minutes in the distributions' day */
	static final double DAY = 1440.0;
	/** the cumulative fractions of type I at each hour 0 to 24 */
	private static final double[] TYPE_I = {0.0, 0.017, 0.035, 0.054, 0.076, 0.100, 0.125, 0.156, 0.194, 0.254,
		0.515, 0.624, 0.682, 0.727, 0.767, 0.798, 0.830, 0.854, 0.878, 0.902, 0.925, 0.947, 0.967, 0.984, 1.0};
	/** the cumulative fractions of type IA at each hour 0 to 24 */
	private static final double[] TYPE_IA = {0.0, 0.020, 0.050, 0.082, 0.116, 0.156, 0.206, 0.268, 0.425, 0.520,
		0.577, 0.624, 0.664, 0.701, 0.736, 0.768, 0.800, 0.830, 0.858, 0.884, 0.908, 0.932, 0.955, 0.978, 1.0};
	/** the cumulative fractions of type II at each hour 0 to 24 */
	private static final double[] TYPE_II = {0.0, 0.011, 0.022, 0.034, 0.048, 0.063, 0.080, 0.098, 0.120, 0.147,
		0.181, 0.235, 0.663, 0.772, 0.820, 0.850, 0.880, 0.898, 0.916, 0.934, 0.952, 0.964, 0.976, 0.988, 1.0};
	/** the cumulative fractions of type III at each hour 0 to 24 */
	private static final double[] TYPE_III = {0.0, 0.010, 0.020, 0.031, 0.043, 0.057, 0.072, 0.089, 0.115, 0.148,
		0.189, 0.250, 0.500, 0.751, 0.811, 0.849, 0.886, 0.904, 0.922, 0.940, 0.958, 0.972, 0.985, 0.993, 1.0};

	private PatternKind type = PatternKind.SCS_TYPE_II;

	/**
	 * @param storm the storm the pattern belongs to
	 */
	public ScsPattern(HypotheticalStorm storm)
	{
		super(storm, DAY);
	}

	/**
	 * @param source the pattern to copy
	 * @param storm the storm of the copy
	 */
	public ScsPattern(ScsPattern source, HypotheticalStorm storm)
	{
		super(source, storm);
		type = source.type;
	}

	@Override
	public PatternKind getStormType()
	{
		return type;
	}

	/**
	 * @param type one of the four SCS distributions
	 */
	public void setStormType(PatternKind type)
	{
		this.type = type;
	}

	@Override
	public boolean isDurationFixed()
	{
		return true;
	}

	@Override
	public boolean isPointDepthOnly()
	{
		return true;
	}

	/**
	 * @param kind one of the four SCS distributions
	 * @param minutes the time since the start of the day
	 * @return the cumulative fraction of the distribution
	 */
	static double fraction(PatternKind kind, double minutes)
	{
		double[] table = switch (kind)
		{
			case SCS_TYPE_I -> TYPE_I;
			case SCS_TYPE_IA -> TYPE_IA;
			case SCS_TYPE_III -> TYPE_III;
			default -> TYPE_II;
		};
		double hours = Math.min(Math.max(minutes / 60.0, 0.0), 24.0);
		int hour = (int) Math.min(Math.floor(hours), 23);
		return table[hour] + (hours - hour) * (table[hour + 1] - table[hour]);
	}

	@Override
	protected double cumulativeFraction(double minutes)
	{
		return fraction(type, minutes);
	}

	@Override
	public int validate(MessagePoster poster)
	{
		if (getDepth().isDefined() && getDepth().value() < 0.0)
		{
			poster.postMessage(23405, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return 1;
		}
		return 0;
	}
}
