package hms.model.met.depthArea;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.data.DataChangeSet;
import hms.model.data.PrecipGageGroup;
import hms.model.met.MetStation;
import hms.model.met.MeteorologicModel;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The frequency storm: a hypothetical storm built from point depths of one exceedance probability
 * for standard durations, the same for every subbasin. The depths up to the storm's duration may
 * first be converted from a partial-duration to an annual series, and are then reduced for the
 * storm's area. The cumulative depth at every multiple of the intensity duration is interpolated
 * on the logarithms of depth and duration, and the blocks between them are arranged with the
 * largest at the intensity position and the others alternating after and before it, each split
 * evenly over the run's intervals.
 */
public class FreqHypotheticalPrecip extends PrecipitationMethod
{
	/** the standard durations of the depths, in minutes */
	public static final int[] DURATIONS = {5, 10, 15, 30, 60, 120, 180, 360, 720, 1440, 2880, 4320, 5760,
		10080, 14400};

	private final ParameterValue probability;
	private final ParameterValue stormDuration;
	private final ParameterValue intensityDuration;
	private final ParameterValue intensityPosition;
	private final ParameterValue stormArea;
	private final ParameterValue[] depths = new ParameterValue[DURATIONS.length];
	private boolean annualConversion;
	private ReductionMethod reduction;

	/**
	 * @param parent the meteorologic model
	 */
	FreqHypotheticalPrecip(MeteorologicModel parent)
	{
		super(parent);
		probability = new ParameterValue(0.0, 100.0, 3, UnitDimension.NON_DIMENSIONAL, "%", "%");
		stormDuration = new ParameterValue(5.0, 14400.0, 0, UnitDimension.OTHER_DIMENSION, "MIN", "MIN");
		intensityDuration = new ParameterValue(1.0, 14400.0, 0, UnitDimension.OTHER_DIMENSION, "MIN", "MIN");
		intensityPosition = new ParameterValue(0.0, 100.0, 0, UnitDimension.NON_DIMENSIONAL, "%", "%");
		intensityPosition.setValue(50.0, 0);
		stormArea = new ParameterValue(0.0, 600000.0, 2, UnitDimension.AREA_LARGE, "KM2", "MI2");
		stormArea.setUnitSystem(getUnitSystem());
		for (int i = 0; i < depths.length; i++)
		{
			depths[i] = new ParameterValue(0.0, 5000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN");
			depths[i].setUnitSystem(getUnitSystem());
		}
		reduction = new NoReduction(this);
	}

	/**
	 * @param source the method to copy
	 * @param parent the meteorologic model of the copy
	 */
	FreqHypotheticalPrecip(FreqHypotheticalPrecip source, MeteorologicModel parent)
	{
		super(source, parent);
		probability = new ParameterValue(source.probability);
		stormDuration = new ParameterValue(source.stormDuration);
		intensityDuration = new ParameterValue(source.intensityDuration);
		intensityPosition = new ParameterValue(source.intensityPosition);
		stormArea = new ParameterValue(source.stormArea);
		for (int i = 0; i < depths.length; i++)
		{
			depths[i] = new ParameterValue(source.depths[i]);
		}
		annualConversion = source.annualConversion;
		reduction = copyReduction(source.reduction);
	}

	private ReductionMethod copyReduction(ReductionMethod source)
	{
		return switch (source.getType())
		{
			case USER_SPECIFIED -> new DepthAreaReduction((DepthAreaReduction) source, this);
			case PARAMETRIC -> new ParametricReduction((ParametricReduction) source, this);
			case TP_40_TP_49 -> new Tp40Reduction(this);
			default -> new NoReduction(this);
		};
	}

	@Override
	public PrecipMethodType getMethod()
	{
		return PrecipMethodType.FREQ_HYPOTHETICAL;
	}

	/**
	 * The storm's parameters that its editor shows, each by the message key of its label: the
	 * exceedance probability, the storm's duration, the intensity's duration and position, then
	 * the depth of each standard duration, whose key ends in the duration in minutes.
	 *
	 * @return the parameters, which the editor sets in place
	 */
	public List<Map.Entry<String, ParameterValue>> getStormParameters()
	{
		List<Map.Entry<String, ParameterValue>> list = new ArrayList<>(List.of(
				Map.entry("MetModel_Probability_L", probability), Map.entry("MetModel_StormDuration_L", stormDuration),
				Map.entry("MetModel_IntensityDuration_L", intensityDuration),
				Map.entry("MetModel_IntensityPosition_L", intensityPosition)));
		for (int i = 0; i < DURATIONS.length; i++)
		{
			list.add(Map.entry("MetModel_Depth_L " + DURATIONS[i], depths[i]));
		}
		return list;
	}

	/**
	 * @return the duration of the storm, in minutes; the longest duration whose depth is used
	 */
	public ParameterValue getMaxDuration()
	{
		return stormDuration;
	}

	/**
	 * Chooses the depth-area reduction.
	 *
	 * @param type the kind of reduction
	 */
	private void setReductionMethod(ReductionType type)
	{
		if (reduction.getType() == type)
		{
			return;
		}
		reduction.dispose();
		reduction = switch (type)
		{
			case USER_SPECIFIED -> new DepthAreaReduction(this);
			case PARAMETRIC -> new ParametricReduction(this);
			case TP_40_TP_49 -> new Tp40Reduction(this);
			default -> new NoReduction(this);
		};
		setHidden(true);
	}

	/**
	 * @return the number of standard durations up to the storm's duration
	 */
	private int durationCount()
	{
		int count = 0;
		while (count < DURATIONS.length && DURATIONS[count] <= stormDuration.value())
		{
			count++;
		}
		return count;
	}

	/**
	 * The point depths up to the storm's duration, converted to an annual series when asked and
	 * reduced for the storm's area.
	 *
	 * @return the depths, one for each standard duration up to the storm's duration, or null when
	 *         the reduction refuses them
	 */
	double[] reducedDepths()
	{
		int count = durationCount();
		Map<Integer, HecDouble> means = new HashMap<>();
		for (int i = 0; i < count; i++)
		{
			means.put(DURATIONS[i], new HecDouble(depths[i].value()));
		}
		if (annualConversion)
		{
			ConfidenceScaler scaler = ConfidenceScaler.of((int) Math.round(probability.value()));
			scaler.setHost(this);
			means = scaler.scale(means);
		}
		double[] times = new double[count];
		double[] values = new double[count];
		for (int i = 0; i < count; i++)
		{
			times[i] = DURATIONS[i];
			values[i] = means.get(DURATIONS[i]).value();
		}
		reduction.setArea(stormArea);
		return reduction.applyReduction(times, values);
	}

	/**
	 * The cumulative depth at a time into the storm, interpolated on the logarithms of depth and
	 * duration between the standard durations on either side; before the shortest duration it
	 * grows in proportion to time.
	 *
	 * @param minutes the time into the storm
	 * @param values the depths of the standard durations
	 * @return the cumulative depth
	 */
	static double cumulativeDepth(double minutes, double[] values)
	{
		if (minutes <= 0.0)
		{
			return 0.0;
		}
		if (minutes <= DURATIONS[0])
		{
			return values[0] * minutes / DURATIONS[0];
		}
		int i = 1;
		while (i < values.length - 1 && DURATIONS[i] < minutes)
		{
			i++;
		}
		double d0 = DURATIONS[i - 1];
		double d1 = DURATIONS[i];
		double p0 = values[i - 1];
		double p1 = values[i];
		if (p0 <= 0.0 || p1 <= 0.0)
		{
			return p0 + (p1 - p0) * (minutes - d0) / (d1 - d0);
		}
		double slope = Math.log(p1 / p0) / Math.log(d1 / d0);
		return p0 * Math.pow(minutes / d0, slope);
	}

	/**
	 * Computes the storm's increments for a run: increment k falls in the interval ending k
	 * intervals after the start, increment 0 is the start, and the storm begins with the run.
	 *
	 * @param interval the run's interval, in minutes
	 * @param count the number of increments
	 * @return the increments, or null when the depths are refused
	 */
	double[] computeHyetograph(int interval, int count)
	{
		double[] values = reducedDepths();
		if (values == null || values.length == 0)
		{
			return null;
		}
		int block = Math.max(interval, (int) Math.round(intensityDuration.value()));
		block = Math.max(interval, (block / interval) * interval);
		int blockCount = (int) Math.ceil(stormDuration.value() / block);
		double[] blocks = new double[blockCount];
		for (int k = 1; k <= blockCount; k++)
		{
			double end = Math.min(k * (double) block, stormDuration.value());
			blocks[k - 1] = cumulativeDepth(end, values) - cumulativeDepth((k - 1) * (double) block, values);
		}
		double[] sorted = blocks.clone();
		Arrays.sort(sorted);
		double[] arranged = new double[blockCount];
		int peak = (int) Math.floor(intensityPosition.value() / 100.0 * blockCount);
		peak = Math.min(Math.max(peak, 0), blockCount - 1);
		int after = peak + 1;
		int before = peak - 1;
		arranged[peak] = sorted[blockCount - 1];
		boolean next = true;
		for (int r = blockCount - 2; r >= 0; r--)
		{
			boolean useAfter = (next && after < blockCount) || before < 0;
			if (useAfter)
			{
				arranged[after++] = sorted[r];
			}
			else
			{
				arranged[before--] = sorted[r];
			}
			next = !next;
		}
		double[] result = new double[count];
		int steps = block / interval;
		for (int b = 0; b < blockCount; b++)
		{
			for (int s = 0; s < steps; s++)
			{
				int index = b * steps + s + 1;
				if (index < count)
				{
					result[index] = arranged[b] / steps;
				}
			}
		}
		return result;
	}

	@Override
	public int sumCounts(List<MetStation> stations)
	{
		int errors = 0;
		int count = durationCount();
		if (!probability.isDefined() || probability.value() <= 0.0)
		{
			postMessage(23300, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		if (count == 0)
		{
			postMessage(23301, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		if (intensityDuration.value() > stormDuration.value())
		{
			postMessage(23302, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		for (int i = 0; i < count; i++)
		{
			if (!depths[i].isDefined() || (i > 0 && depths[i].value() < depths[i - 1].value()))
			{
				postMessage(23303, new Object[] {DURATIONS[i]}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}
		reduction.setArea(stormArea);
		errors += reduction.validate(this);
		return errors + super.sumCounts(stations);
	}

	@Override
	public PrecipComputation createComputation(MetStation station)
	{
		return new FreqHypotheticalSubbasinData(getUnitSystem(), station, this);
	}

	@Override
	public PrecipComputation createComputationFrom(PrecipComputation from, MetStation station, PrecipGageGroup parent)
	{
		return new FreqHypotheticalSubbasinData((FreqHypotheticalSubbasinData) from, station, this);
	}

	/**
	 * Reads the method's block, marking the lines it takes.
	 *
	 * @param lines the lines of the block
	 */
	public void loadParameters(List<ParameterLine> lines)
	{
		for (ParameterLine line : lines)
		{
			if (line.done)
			{
				continue;
			}
			String key = line.key;
			if (key.equalsIgnoreCase("ExceedanceProbability"))
			{
				probability.setValue(line.value, probability.getPrecision());
			}
			else if (key.equalsIgnoreCase("ConverttoAnnualSeries"))
			{
				annualConversion = line.value.equalsIgnoreCase("Yes");
			}
			else if (key.equalsIgnoreCase("StormDuration"))
			{
				stormDuration.setValue(line.value, 0);
			}
			else if (key.equalsIgnoreCase("IntensityDuration"))
			{
				intensityDuration.setValue(line.value, 0);
			}
			else if (key.equalsIgnoreCase("IntensityPosition"))
			{
				intensityPosition.setValue(line.value, 0);
			}
			else if (key.equalsIgnoreCase("StormArea"))
			{
				stormArea.setValue(line.value, stormArea.getPrecision());
			}
			else if (key.equalsIgnoreCase("Depth-AreaReductionMethod"))
			{
				line.done = true;
				setReductionMethod(ReductionType.fromString(line.value));
				reduction.loadParameters(lines);
				continue;
			}
			else if (key.regionMatches(true, 0, "Depth", 0, 5) && isDurationKey(key.substring(5)))
			{
				int index = Arrays.binarySearch(DURATIONS, Integer.parseInt(key.substring(5)));
				depths[index].setValue(line.value, depths[index].getPrecision());
			}
			else if (key.equalsIgnoreCase("End"))
			{
				line.done = true;
				break;
			}
			else
			{
				continue;
			}
			line.done = true;
		}
	}

	private static boolean isDurationKey(String text)
	{
		try
		{
			return Arrays.binarySearch(DURATIONS, Integer.parseInt(text)) >= 0;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	@Override
	public int writeReport(PrintWriter out)
	{
		out.println();
		out.println("Precip Method Parameters: " + getMethod().toString());
		writeModifiedInfo(out);
		out.println("     Exceedance Probability: " + probability.toFullPrecisionString());
		out.println("     Convert to Annual Series: " + (annualConversion ? "Yes" : "No"));
		out.println("     Storm Duration: " + stormDuration.toFullPrecisionString());
		out.println("     Intensity Duration: " + intensityDuration.toFullPrecisionString());
		out.println("     Intensity Position: " + intensityPosition.toFullPrecisionString());
		if (stormArea.isDefined())
		{
			out.println("     Storm Area: " + stormArea.toFullPrecisionString());
		}
		for (int i = 0; i < DURATIONS.length; i++)
		{
			if (depths[i].isDefined())
			{
				out.println("     Depth " + DURATIONS[i] + ": " + depths[i].toFullPrecisionString());
			}
		}
		reduction.writeReport(out);
		out.println("End:");
		return super.writeReport(out);
	}

	@Override
	public void collectItems(DataChangeSet changes)
	{
		reduction.collectItems(changes);
	}
}
