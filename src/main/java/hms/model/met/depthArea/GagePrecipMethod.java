package hms.model.met.depthArea;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.PrecipGage;
import hms.model.data.PrecipGageType;
import hms.model.data.PrecipGageGroup;
import hms.model.data.gage.GageType;
import hms.model.met.MeteorologicModel;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Base of the precipitation methods that read the met model's gages: it finds and reads the gages
 * in the model's units, reports a gage that is missing and hands the gages' data on with the
 * model's changes. The method's own block holds nothing beyond its end line.
 */
abstract class GagePrecipMethod extends PrecipitationMethod
{
	/** inches per millimetre, for gage series, which are read in millimetres */
	private static final double INCHES_PER_MM = 1.0 / 25.4;

	private final PrecipGageGroup gages;

	/**
	 * @param parent the meteorologic model
	 * @param gages the model's gages
	 */
	GagePrecipMethod(MeteorologicModel parent, PrecipGageGroup gages)
	{
		super(parent);
		this.gages = gages;
	}

	/**
	 * @param source the method to copy
	 * @param parent the meteorologic model of the copy
	 * @param gages the gages of the copy's model
	 */
	GagePrecipMethod(GagePrecipMethod source, MeteorologicModel parent, PrecipGageGroup gages)
	{
		super(source, parent);
		this.gages = gages;
	}

	/**
	 * @return the gages of the model
	 */
	List<PrecipGage> getGages()
	{
		return gages == null ? List.of() : gages.getSeriesList();
	}

	/**
	 * @param gage a gage
	 * @return true when the gage records over time
	 */
	static boolean isRecording(PrecipGage gage)
	{
		return gage.getGageType() == PrecipGageType.RECORDING;
	}

	/**
	 * @param name the name of a gage
	 * @return the gage of the model, or null
	 */
	PrecipGage findGage(String name)
	{
		return gages == null ? null : gages.findSeries(name);
	}

	/**
	 * The depths a gage recorded over a window, in the model's units; depth 0 is the start.
	 *
	 * @param gage the gage
	 * @param start the start of the window
	 * @param end the end of the window
	 * @return the depths, or null when none could be read
	 */
	double[] readGage(PrecipGage gage, LocalDateTime start, LocalDateTime end)
	{
		gage.setStartTime(start);
		gage.setEndTime(end);
		double[] values = gage.getValues(getModel().isMissingDataToDefault());
		if (values == null)
		{
			return null;
		}
		double[] result = values.clone();
		if (getUnitSystem() != 2)
		{
			for (int i = 0; i < result.length; i++)
			{
				if (StringUtil.isValid(result[i]))
				{
					result[i] *= INCHES_PER_MM;
				}
			}
		}
		return result;
	}

	/**
	 * Reads the method's block, which holds nothing of its own beyond its end line.
	 *
	 * @param lines the lines of the block
	 */
	public void loadParameters(List<ParameterLine> lines)
	{
		for (ParameterLine line : lines)
		{
			if (!line.done && line.key.equalsIgnoreCase("End"))
			{
				line.done = true;
				break;
			}
		}
	}

	@Override
	public int writeReport(PrintWriter out)
	{
		out.println();
		out.println("Precip Method Parameters: " + getMethod().toString());
		writeModifiedInfo(out);
		out.println("End:");
		return super.writeReport(out);
	}

	/**
	 * Posts that a subbasin's gage is missing or has no data.
	 *
	 * @param subbasin the subbasin
	 * @param gage the gage
	 */
	void reportGage(String subbasin, String gage)
	{
		postMessage(24252, new Object[] {gage, subbasin}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	}

	@Override
	public void collectItems(DataChangeSet changes)
	{
		if (gages != null)
		{
			for (PrecipGage gage : gages.getSeriesList())
			{
				if (gage.getDataset() != null)
				{
					changes.add(new DataChange(changes, gage.getName(), GageType.PRECIP_GAGE, gage.getDataset()));
				}
			}
		}
	}
}
