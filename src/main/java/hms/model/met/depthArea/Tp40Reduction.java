package hms.model.met.depthArea;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessagePoster;
import hms.ValidationResult;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The depth-area reduction of the TP-40 and TP-49 frequency atlases: the ratio of area depth to
 * point depth is read from their depth-area curves by storm area, from 0 to 400 square miles, and
 * duration, from 30 minutes to 24 hours. Between curves the ratio is interpolated on the
 * logarithm of the duration; shorter and longer durations take the nearest curve, and larger areas
 * the ratio at 400 square miles.
 */
public class Tp40Reduction extends ReductionMethod
{
	/** the areas of the curves, in square miles */
	private static final double[] AREAS = {0.0, 50.0, 100.0, 150.0, 200.0, 250.0, 300.0, 350.0, 400.0};
	/** the durations of the curves, in minutes */
	private static final double[] DURATIONS = {30.0, 60.0, 180.0, 360.0, 1440.0};
	/** the ratios of the curves, one row per duration and one column per area */
	private static final double[][] RATIOS = {
		{1.000, 0.840, 0.780, 0.738, 0.705, 0.678, 0.656, 0.637, 0.620},
		{1.000, 0.885, 0.838, 0.804, 0.778, 0.757, 0.739, 0.723, 0.710},
		{1.000, 0.925, 0.893, 0.868, 0.848, 0.832, 0.818, 0.806, 0.795},
		{1.000, 0.945, 0.917, 0.897, 0.881, 0.868, 0.858, 0.848, 0.840},
		{1.000, 0.970, 0.955, 0.943, 0.932, 0.925, 0.918, 0.913, 0.908}};
	/** square kilometres in a square mile */
	private static final double KM2_PER_MI2 = 2.589988110336;

	/**
	 * @param method the precipitation method the reduction belongs to
	 */
	public Tp40Reduction(PrecipitationMethod method)
	{
		super(method);
	}

	@Override
	public ReductionType getType()
	{
		return ReductionType.TP_40_TP_49;
	}

	/**
	 * @return the storm's area in square miles, or 0 when it is not given
	 */
	private double areaSquareMiles()
	{
		if (!getArea().isDefined())
		{
			return 0.0;
		}
		double area = getArea().value();
		return getArea().getUnitSystem() == 2 ? area / KM2_PER_MI2 : area;
	}

	/**
	 * @param area the area, in square miles
	 * @param row the duration's row
	 * @return the ratio of the row's curve at the area
	 */
	private static double ratioAt(double area, int row)
	{
		double a = Math.min(Math.max(area, 0.0), AREAS[AREAS.length - 1]);
		int i = 1;
		while (i < AREAS.length - 1 && AREAS[i] < a)
		{
			i++;
		}
		double fraction = (a - AREAS[i - 1]) / (AREAS[i] - AREAS[i - 1]);
		return RATIOS[row][i - 1] + fraction * (RATIOS[row][i] - RATIOS[row][i - 1]);
	}

	/**
	 * @param area the area, in square miles
	 * @param duration the duration, in minutes
	 * @return the ratio of area depth to point depth
	 */
	static double ratio(double area, double duration)
	{
		if (duration <= DURATIONS[0])
		{
			return ratioAt(area, 0);
		}
		int last = DURATIONS.length - 1;
		if (duration >= DURATIONS[last])
		{
			return ratioAt(area, last);
		}
		int row = 1;
		while (DURATIONS[row] < duration)
		{
			row++;
		}
		double fraction = Math.log(duration / DURATIONS[row - 1]) / Math.log(DURATIONS[row] / DURATIONS[row - 1]);
		double low = ratioAt(area, row - 1);
		return low + fraction * (ratioAt(area, row) - low);
	}

	@Override
	public double[] applyReduction(double[] times, double[] depths)
	{
		double area = areaSquareMiles();
		double[] result = new double[depths.length];
		for (int i = 0; i < depths.length; i++)
		{
			result[i] = depths[i] * ratio(area, times[i]);
		}
		return result;
	}

	@Override
	public void writeReport(PrintWriter writer)
	{
		writer.println("     Depth-Area Reduction Method: " + getType());
	}

	/**
	 * The curves are fixed, so there is nothing to read.
	 *
	 * @param lines the lines of the block
	 */
	@Override
	public void loadParameters(List<ParameterLine> lines)
	{
	}

	@Override
	public int validate(MessagePoster handler)
	{
		ValidationResult result = getValidation();
		if (!result.isValid())
		{
			result.getMessages().forEach(m -> ErrorProcessor.notifyError(m, ErrorDestination.DISPLAYLIST));
			return 1;
		}
		if (areaSquareMiles() > AREAS[AREAS.length - 1])
		{
			handler.postMessage(23507, new Object[] {getType().toString(), getArea().toString(), "400 MI2"},
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		return 0;
	}
}
