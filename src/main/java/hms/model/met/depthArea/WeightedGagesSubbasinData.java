package hms.model.met.depthArea;

import hms.model.data.DataPaths;
import hms.model.data.PrecipGage;
import hms.model.data.gage.GageType;
import hms.model.met.MetStation;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A subbasin's gages under weighted gages, each with a depth weight and a time weight. The
 * subbasin's storm total is the depth-weighted mean of its gages' totals; its pattern is the
 * time-weighted mean of the patterns of its recording gages, each pattern being a gage's depths
 * divided by its total.
 */
public class WeightedGagesSubbasinData extends PrecipComputation
{
	/**
	 * One gage of the subbasin and its weights.
	 */
	private static final class GageWeight
	{
		private String name;
		private double depthWeight;
		private double timeWeight;

		private GageWeight(String name)
		{
			this.name = name;
		}
	}

	private final WeightedGagesPrecip method;
	private final List<GageWeight> weights = new ArrayList<>();

	/**
	 * @param unitSystem the unit system of the method's parameters
	 * @param station the station of the subbasin
	 * @param method the weighted gages method
	 */
	public WeightedGagesSubbasinData(int unitSystem, MetStation station, WeightedGagesPrecip method)
	{
		super(unitSystem, station);
		this.method = method;
	}

	/**
	 * @param source the data to copy
	 * @param station the station of the copy
	 * @param method the method of the copy
	 */
	public WeightedGagesSubbasinData(WeightedGagesSubbasinData source, MetStation station, WeightedGagesPrecip method)
	{
		super(source, station);
		this.method = method;
		for (GageWeight weight : source.weights)
		{
			GageWeight copy = new GageWeight(weight.name);
			copy.depthWeight = weight.depthWeight;
			copy.timeWeight = weight.timeWeight;
			weights.add(copy);
		}
	}

	@Override
	public PrecipMethodType getPrecipType()
	{
		return PrecipMethodType.WEIGHTED_GAGES;
	}

	/**
	 * Reads the subbasin's gages and weights: each Gage line starts a gage, and the weight lines
	 * after it belong to it.
	 *
	 * @param lines the lines of the subbasin's block
	 * @param precip the method, which owns the gages
	 */
	public void loadParameters(List<ParameterLine> lines, WeightedGagesPrecip precip)
	{
		weights.clear();
		GageWeight current = null;
		for (ParameterLine line : lines)
		{
			if (line.done)
			{
				continue;
			}
			if (line.key.equalsIgnoreCase("Gage"))
			{
				current = new GageWeight(line.value);
				weights.add(current);
				line.done = true;
			}
			else if (current != null && line.key.equalsIgnoreCase("DepthWeight"))
			{
				current.depthWeight = Double.parseDouble(line.value.trim());
				line.done = true;
			}
			else if (current != null && line.key.equalsIgnoreCase("TimeWeight"))
			{
				current.timeWeight = Double.parseDouble(line.value.trim());
				line.done = true;
			}
		}
	}

	/**
	 * @param gage the name of a gage
	 * @return the gage's weight in this subbasin, the depth weight first and the time weight
	 *         second; both 0 for a gage the subbasin doesn't weigh
	 */
	public double[] getWeights(String gage)
	{
		for (GageWeight weight : weights)
		{
			if (DataPaths.getComparator().compare(gage, weight.name) == 0)
			{
				return new double[] {weight.depthWeight, weight.timeWeight};
			}
		}
		return new double[2];
	}

	/**
	 * Gives a gage its weights in this subbasin; a gage with two weights of 0 is no longer weighed
	 * and leaves the subbasin's list.
	 *
	 * @param gage the name of the gage
	 * @param depthWeight the weight of its total in the subbasin's storm total
	 * @param timeWeight the weight of its pattern in the subbasin's pattern
	 */
	public void setWeights(String gage, double depthWeight, double timeWeight)
	{
		GageWeight current = null;
		for (GageWeight weight : weights)
		{
			if (DataPaths.getComparator().compare(gage, weight.name) == 0)
			{
				current = weight;
			}
		}
		if (depthWeight == 0.0 && timeWeight == 0.0)
		{
			weights.remove(current);
		}
		else
		{
			if (current == null)
			{
				current = new GageWeight(gage);
				weights.add(current);
			}
			current.depthWeight = depthWeight;
			current.timeWeight = timeWeight;
		}
		touch();
	}

	@Override
	public void writeParameters(PrintWriter out)
	{
		for (GageWeight weight : weights)
		{
			out.println("     Gage: " + weight.name);
			out.println("     Depth Weight: " + weight.depthWeight);
			out.println("     Time Weight: " + weight.timeWeight);
		}
	}

	/**
	 * A subbasin needs a gage with a depth weight and a recording gage with a time weight, every
	 * gage must belong to the model, and no weight may be negative.
	 *
	 * @return the number of problems
	 */
	@Override
	public int getCount()
	{
		int problems = 0;
		boolean depth = false;
		boolean time = false;
		for (GageWeight weight : weights)
		{
			PrecipGage gage = method.findGage(weight.name);
			if (gage == null || weight.depthWeight < 0.0 || weight.timeWeight < 0.0)
			{
				method.reportGage(getSubbasinName(), weight.name);
				problems++;
				continue;
			}
			depth |= weight.depthWeight > 0.0;
			time |= weight.timeWeight > 0.0 && WeightedGagesPrecip.isRecording(gage);
		}
		if (!depth || !time)
		{
			method.reportGage(getSubbasinName(), "");
			problems++;
		}
		return problems;
	}

	@Override
	protected double[] computeDepths(LocalDateTime start, int interval, int count)
	{
		LocalDateTime end = start.plusMinutes((long) interval * (count - 1));
		boolean allowMissing = method.getModel().isMissingDataToDefault();
		double depthSum = 0.0;
		double total = 0.0;
		double timeSum = 0.0;
		double[] pattern = new double[count];
		for (GageWeight weight : weights)
		{
			PrecipGage gage = method.findGage(weight.name);
			if (gage == null)
			{
				method.reportGage(getSubbasinName(), weight.name);
				return null;
			}
			if (weight.depthWeight > 0.0)
			{
				double gageTotal = method.gageTotal(gage, start, end);
				if (!StringUtil.isValid(gageTotal))
				{
					method.reportGage(getSubbasinName(), weight.name);
					return null;
				}
				depthSum += weight.depthWeight;
				total += weight.depthWeight * gageTotal;
			}
			if (weight.timeWeight > 0.0 && WeightedGagesPrecip.isRecording(gage))
			{
				double[] values = method.readGage(gage, start, end);
				double gageSum = values == null ? PrecipComputation.MISSING : WeightedGagesPrecip.sum(values, allowMissing);
				if (!StringUtil.isValid(gageSum))
				{
					method.reportGage(getSubbasinName(), weight.name);
					return null;
				}
				if (gageSum <= 0.0)
				{
					continue;
				}
				timeSum += weight.timeWeight;
				for (int k = 1; k < count && k < values.length; k++)
				{
					if (StringUtil.isValid(values[k]) && values[k] > 0.0)
					{
						pattern[k] += weight.timeWeight * values[k] / gageSum;
					}
				}
			}
		}
		double[] depths = new double[count];
		if (depthSum <= 0.0 || timeSum <= 0.0)
		{
			return depths;
		}
		double stormTotal = total / depthSum;
		for (int k = 1; k < count; k++)
		{
			depths[k] = stormTotal * pattern[k] / timeSum;
		}
		return depths;
	}

	/**
	 * Counts the subbasin's references to a gage, renaming them when a new name is given.
	 *
	 * @param name the gage
	 * @param newName the new name, or empty to count only
	 * @param type the kind of gage; only precipitation gages are weighted
	 * @return the number of references
	 */
	@Override
	public int applyParameter(String name, String newName, GageType type)
	{
		if (type != GageType.PRECIP_GAGE)
		{
			return 0;
		}
		int count = 0;
		for (GageWeight weight : weights)
		{
			if (DataPaths.getComparator().compare(name, weight.name) == 0)
			{
				if (newName != null && !newName.isEmpty())
				{
					weight.name = newName;
				}
				count++;
			}
		}
		return count;
	}
}
