package hms.model.met.depthArea;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessagePoster;
import hms.ValidationResult;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The depth-area reduction the user specifies with one reduction curve: a table of the ratio of
 * area depth to point depth against storm area. Every depth of the storm is multiplied by the
 * ratio the curve gives for the storm's area; below the smallest area of the curve there is no
 * reduction, and above the largest the last ratio holds.
 */
public class ParametricArea extends ReductionMethod
{
	private String curveName = "";

	/**
	 * @param method the precipitation method the reduction belongs to
	 */
	public ParametricArea(PrecipitationMethod method)
	{
		super(method);
	}

	/**
	 * @param source the reduction to copy
	 * @param method the precipitation method of the copy
	 */
	public ParametricArea(ParametricArea source, PrecipitationMethod method)
	{
		super(method);
		curveName = source.curveName;
	}

	@Override
	public ReductionType getType()
	{
		return ReductionType.USER_SPECIFIED;
	}

	/**
	 * @return the name of the reduction curve, empty when none is chosen
	 */
	public String getFactor()
	{
		return curveName;
	}

	/**
	 * Chooses the reduction curve and tells the area models when it changed.
	 *
	 * @param name the name of the curve
	 */
	public void setFactor(String name)
	{
		String value = name == null ? "" : name;
		if (DataPaths.getCollator().equals(value, curveName))
		{
			return;
		}
		curveName = value;
		for (ReductionListener listener : getListeners())
		{
			if (listener instanceof ReductionCurveListener area)
			{
				area.setFactor(value);
			}
		}
		getPrecipMethod().setHidden(true);
	}

	/**
	 * @param name the name of the curve; see setFactor
	 */
	public void setCurveName(String name)
	{
		setFactor(name);
	}

	private RatingTable findCurve()
	{
		return curveName.isEmpty() ? null : DataStore.find(curveName, DataType.AREA_REDUCTION_FACTOR);
	}

	/**
	 * @param times the durations of the depths, not used: one curve holds for every duration
	 * @param depths the point depths
	 * @return the depths times the ratio of the storm's area
	 */
	@Override
	public double[] applyReduction(double[] times, double[] depths)
	{
		double factor = 1.0;
		RatingTable table = findCurve();
		double area = getArea().value();
		if (table != null && getArea().isDefined())
		{
			if (area > table.getMaxX(1))
			{
				factor = table.getLastY(1);
			}
			else if (area >= table.getMinX(1))
			{
				factor = table.interpolate(area, 1);
			}
		}
		double[] result = new double[depths.length];
		for (int i = 0; i < depths.length; i++)
		{
			result[i] = depths[i] * factor;
		}
		return result;
	}

	@Override
	public void writeReport(PrintWriter writer)
	{
		writer.println("     Depth-Area Reduction Method: " + getType());
		if (!curveName.isEmpty())
		{
			writer.println("     " + ParamId.STORM_AREA_REDUCTION_CURVE.getInternalName() + ": " + curveName);
		}
	}

	@Override
	public void loadParameters(List<ParameterLine> lines)
	{
		for (ParameterLine line : lines)
		{
			if (line.done)
			{
				continue;
			}
			if (ParamId.fromString(line.key) == ParamId.STORM_AREA_REDUCTION_CURVE)
			{
				curveName = line.value;
				line.done = true;
			}
		}
	}

	@Override
	public int validate(MessagePoster handler)
	{
		int count = 0;
		ValidationResult result = getValidation();
		if (!result.isValid())
		{
			result.getMessages().forEach(m -> ErrorProcessor.notifyError(m, ErrorDestination.DISPLAYLIST));
			count++;
		}
		if (findCurve() == null)
		{
			handler.postMessage(23505, new Object[] {curveName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}
		return count;
	}

	@Override
	public int applyRange(String name, String newName, DataType type)
	{
		if (DataType.AREA_REDUCTION_FACTOR.equals(type) && !curveName.isEmpty()
				&& DataPaths.getCollator().equals(name, curveName))
		{
			if (newName != null && !newName.isEmpty())
			{
				setFactor(newName);
			}
			return 1;
		}
		return 0;
	}

	@Override
	public void collectItems(DataChangeSet changes)
	{
		if (!curveName.isEmpty())
		{
			changes.add(new DataChange(changes, curveName, DataType.AREA_REDUCTION_FACTOR, findCurve()));
		}
	}
}
