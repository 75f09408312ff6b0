/*
 * Samples a variable as an offset: each draw from its ProbabilityDistribution is added to every
 * basin element's current parameter value. sampleWithinBounds redraws up to 100 times until each
 * shifted value lies within the variable's minimum and maximum, then writes the result to the
 * elements and stores ordinates. The distribution is set by parseRecords or createDistribution,
 * and a new one is announced to SamplingStep observers. sampleValue for a single index is not
 * supported.
 */
package hms.model.sampling;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Parameter;
import hms.model.basin.BasinElement;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class EpsilonSamplingMethod extends SamplingMethod
{
	/**
	 * Null until parseRecords or createDistribution sets one; write and setCount skip it while it
	 * is null.
	 */
	private ProbabilityDistribution distribution;

	public EpsilonSamplingMethod(AnalysisVariable context)
	{
		super(context);
		distribution = null;
	}

	public EpsilonSamplingMethod(EpsilonSamplingMethod toCopy, AnalysisVariable context)
	{
		super(context);
		this.distribution = copyDistribution(toCopy.getDistribution());
	}

	public ProbabilityDistribution getDistribution()
	{
		return distribution;
	}

	private ProbabilityDistribution copyDistribution(ProbabilityDistribution toCopy)
	{
		return ProbabilityDistribution.copy(toCopy, getContext());
	}

	/**
	 * A request for the current type returns the existing distribution with its settings. Any
	 * other type first detaches the old distribution with refreshListeners, then creates a new
	 * one, touches the variable and notifies observers.
	 */
	public ProbabilityDistribution createDistribution(DistributionType distType)
	{
		if (distribution != null)
		{
			if (distribution.getType().equals(distType))
				return distribution;

			distribution.refreshListeners();
			distribution = null;
		}

		distribution = ProbabilityDistribution.create(distType, getContext(), true);
		propagateDistribution(distribution);
		return distribution;
	}

	@Override
	public SamplingMethodType getType()
	{
		return SamplingMethodType.EPSILON;
	}

	@Override
	public String sampleValue(int index, AbstractComputeRun run)
	{
		// Epsilon samples are computed per element through sampleWithinBounds
		throw new UnsupportedOperationException();
	}

	void sampleWithinBounds(int ordinate, AbstractComputeRun run, List<BasinElement> basinElements, int index)
	{
		RandomValueGenerator rand = getInputData();
		int numRetries = 100;
		int trial = 0;
		boolean ok = false;
		// -Float.MAX_VALUE marks a missing value, whether it came from the generator or because no
		// element was checked.
		double val = -Float.MAX_VALUE;
		AnalysisVariable var = getContext();
		Parameter param = var.getMethod();
		double min = var.getMinimumValue().value();
		double max = var.getMaximumValue().value();
		int idx = index;

		if (idx < 0)
			idx = 0;

		ProbabilityDistribution dist = getDistribution();
		do
		{
			// One delta per attempt is shared by all elements, and the first element out of range
			// rejects it. Example: with a range of 0 to 10 and element values 3 and 8, delta 1
			// gives 4 and 9 and passes, while delta 3 gives 11 and forces a redraw.
			double delta = rand.sampleValue(ordinate, dist);

			for (BasinElement be : basinElements)
			{
				if (delta == -Float.MAX_VALUE)
					val = -Float.MAX_VALUE;
				else
					val = be.getParameterValue(param).value() + delta;

				if (val != -Float.MAX_VALUE)
				{
					if (val >= min && val <= max)
						ok = true;
					else
					{
						ok = false;
						break;  // out of computed values check loop
					}
				}
				else
				{
					ok = false;
					break;
				}
			}
			++trial;
		}
		while (!ok && trial < numRetries);

		// With an empty element list ok never becomes true, so all 100 attempts run, the warning
		// is raised and nothing is written. If the last attempt produced a real value that was out
		// of range, that value is still applied below and the note reports it.
		if (!ok)
		{
			Object[] info = new Object[5];
			info[0] = var.getMinimumValue().format(1);
			info[1] = var.getMaximumValue().format(1);
			info[2] = param.getUnits();
			info[3] = param.getName(false);
			info[4] = var.getTargetName();
			ErrorProcessor.notifyError(16308, info, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			if (val != -Float.MAX_VALUE)
			{
				Object[] msgInfo = new Object[3];
				msgInfo[0] = param.getName(true);
				msgInfo[1] = new HecDouble(val);
				msgInfo[2] = Integer.toString(ordinate);
				ErrorProcessor.notifyError(16309, msgInfo, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			}
		}

		if (val != -Float.MAX_VALUE)
		{
			// Ordinates fill consecutive slots starting at the clamped index, one per element;
			// index 4 with three elements fills slots 4, 5 and 6.
			for (BasinElement be : basinElements)
			{
				be.setParameterValue(param, new HecDouble(val));
				var.storeOrdinate(ordinate, String.valueOf(val), idx);
				++idx;
			}
		}
	}

	@Override
	public void parseRecords(List<ParameterLine> lines)
	{
		List<ParameterLine> rhs = new ArrayList<>();
		boolean inDistribution = false;
		DistributionType distType = DistributionType.UNDEFINED;
		for (ParameterLine line : lines)
		{
			if (line.done)
				continue;

			if (line.key.equalsIgnoreCase("EndSamplingMethod"))
			{
				line.done = true; // and then quit
				break;
			}

			// A later ProbabilityDistribution line clears the lines gathered before it, so only
			// the last block is read. Its end line is passed on without being marked done, lines
			// outside a block stay unmarked, and EndSamplingMethod stops the scan.
			if (line.key.equalsIgnoreCase("ProbabilityDistribution"))
			{
				line.done = true;
				distType = DistributionType.fromString(line.value);
				rhs.clear();
				inDistribution = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("EndProbabilityDistribution"))
			{
				rhs.add(line);
				inDistribution = false;
				continue;
			}
			if (inDistribution)
				rhs.add(line);
		}

		// Without a distribution line the current distribution is kept. With a line of the same
		// type, the properties are read onto the existing object.
		if (distType != DistributionType.UNDEFINED)
		{
			createDistribution(distType).readProperties(rhs);
		}
	}

	@Override
	public void write(PrintWriter pw)
	{
		pw.println();
		pw.println("     " + "Sampling Method: "
			+ getType().toString());

		ProbabilityDistribution distribution = getDistribution();
		if (distribution != null)
			distribution.writeSummary(pw);

		pw.println("     " + "End Sampling Method:");
	}

	@Override
	public void setCount(int nSamples)
	{
		ProbabilityDistribution distribution = getDistribution();
		if (distribution != null)
			distribution.setPrecision(nSamples);
	}

	@Override
	public int validate()
	{
		// Only validate in the copula sampling methods.
		return 0;
	}

	private List<SamplingStep> snapshotObservers()
	{
		List<SamplingStep> observers = new ArrayList<>();
		// Copying the list under its lock lets the callbacks run without holding that lock.
		synchronized (super.observers)
		{
			for (SamplingMethodObserver observer : super.observers)
			{
				if (observer instanceof SamplingStep so)
					observers.add(so);
			}
		}
		return observers;
	}

	private void propagateDistribution(ProbabilityDistribution distribution)
	{
		AnalysisVariable context = getContext();
		context.touch();
		for (SamplingStep sampler : snapshotObservers())
			sampler.applyDistribution(distribution);
	}
}
