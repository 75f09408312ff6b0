package hms.model.met.depthArea;

import hms.model.data.DataPaths;
import hms.model.data.PrecipGage;
import hms.model.data.gage.GageType;
import hms.model.met.MetStation;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * The gage whose depths a subbasin takes as its average precipitation under specified average
 * precipitation.
 */
public class SpecifiedAverageSubbasinData extends PrecipComputation
{
	private final SpecifiedAveragePrecip method;
	private String gageName = "";

	/**
	 * @param unitSystem the unit system of the method's parameters
	 * @param station the station of the subbasin
	 * @param method the specified average method
	 */
	public SpecifiedAverageSubbasinData(int unitSystem, MetStation station, SpecifiedAveragePrecip method)
	{
		super(unitSystem, station);
		this.method = method;
	}

	/**
	 * @param source the data to copy
	 * @param station the station of the copy
	 * @param method the method of the copy
	 */
	public SpecifiedAverageSubbasinData(SpecifiedAverageSubbasinData source, MetStation station,
			SpecifiedAveragePrecip method)
	{
		super(source, station);
		this.method = method;
		gageName = source.gageName;
	}

	/**
	 * @return the gage whose depths the subbasin takes, empty when none is chosen
	 */
	public String getGageName()
	{
		return gageName;
	}

	/**
	 * @param name the gage whose depths the subbasin takes, one of the model's gages
	 */
	public void setGageName(String name)
	{
		gageName = name == null ? "" : name;
	}

	@Override
	public PrecipMethodType getPrecipType()
	{
		return PrecipMethodType.SPECIFIED_AVERAGE;
	}

	/**
	 * Reads the subbasin's gage.
	 *
	 * @param lines the lines of the subbasin's block
	 * @param precip the method, which owns the gages
	 * @return the name of the gage, empty when the block names none
	 */
	public String loadParameters(List<ParameterLine> lines, SpecifiedAveragePrecip precip)
	{
		for (ParameterLine line : lines)
		{
			if (!line.done && line.key.equalsIgnoreCase("Gage"))
			{
				gageName = line.value;
				line.done = true;
			}
		}
		return gageName;
	}

	@Override
	public void writeParameters(PrintWriter out)
	{
		if (!gageName.isEmpty())
		{
			out.println("     Gage: " + gageName);
		}
	}

	/**
	 * @return 1 when the subbasin's gage is not a gage of the model, else 0
	 */
	@Override
	public int getCount()
	{
		if (method.findGage(gageName) == null)
		{
			method.reportGage(getSubbasinName(), gageName);
			return 1;
		}
		return 0;
	}

	@Override
	protected double[] computeDepths(LocalDateTime start, int interval, int count)
	{
		PrecipGage gage = method.findGage(gageName);
		double[] values = gage == null ? null : method.readGage(gage, start, start.plusMinutes((long) interval * (count - 1)));
		if (values == null)
		{
			method.reportGage(getSubbasinName(), gageName);
			return null;
		}
		double[] depths = new double[count];
		for (int k = 1; k < count; k++)
		{
			depths[k] = k < values.length ? values[k] : MISSING;
			if (!StringUtil.isValid(depths[k]) && method.getModel().isMissingDataToDefault())
			{
				depths[k] = 0.0;
			}
		}
		return depths;
	}

	/**
	 * Counts the subbasin's reference to a gage, renaming it when a new name is given.
	 *
	 * @param name the gage
	 * @param newName the new name, or empty to count only
	 * @param type the kind of gage
	 * @return 1 when the subbasin takes that gage, else 0
	 */
	@Override
	public int applyParameter(String name, String newName, GageType type)
	{
		if (type != GageType.PRECIP_GAGE || DataPaths.getComparator().compare(name, gageName) != 0)
		{
			return 0;
		}
		if (newName != null && !newName.isEmpty())
		{
			gageName = newName;
		}
		return 1;
	}
}
