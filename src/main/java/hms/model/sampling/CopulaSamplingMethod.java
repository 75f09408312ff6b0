package hms.model.sampling;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.copula.CopulaType;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A sampling method associated with a copula.
 * <p>
 * Provides a distribution with the needed variables for computation and access within the copula.
 * Each variable may be a part of a separate copula or all within one copula.
 */
public final class CopulaSamplingMethod extends SamplingMethod implements DistributionProvider
{
	/**
	 * The copula used in constructing the associated correlations
	 */
	private CopulaType copulaType = CopulaType.GAUSSIAN;
	/**
	 * The non-copula distribution associated with this variable. Used as the marginal distribution.
	 */
	private ProbabilityDistribution distribution;

	/**
	 * Creates a new copula sampling method in the given context.
	 *
	 * @param context The variable that is using this sampling method
	 */
	public CopulaSamplingMethod(AnalysisVariable context)
	{
		super(context);
		distribution = null;
	}

	/**
	 * Creates an identical copula sampling method in the given context
	 * from another.
	 *
	 * @param toCopy  The copy target
	 * @param context The variable that is using this sampling method
	 */
	public CopulaSamplingMethod(CopulaSamplingMethod toCopy, AnalysisVariable context)
	{
		super(context);
		// The source distribution is copied and bound to the new context instead of being shared.
		this.distribution = ProbabilityDistribution.copy(toCopy.distribution, context);
		this.copulaType = toCopy.getCopulaType();
	}

	@Override
	public SamplingMethodType getType()
	{
		return SamplingMethodType.COPULA;
	}

	/**
	 * Gets the copula type that this sampling method has been associated with.
	 *
	 * @return The associated copula type
	 */
	public CopulaType getCopulaType()
	{
		return copulaType;
	}

	/**
	 * Sets the copula type that this sampling method should use.
	 *
	 * @param copulaType The method's new copula type
	 */
	public void setCopulaType(CopulaType copulaType)
	{
		// Observers are notified only when the type actually changes. Objects.equals also covers
		// null.
		if (Objects.equals(this.copulaType, copulaType))
			return;
		this.copulaType = copulaType;
		notifyCopulaChanged(this.copulaType);
	}

	private void notifyCopulaChanged(CopulaType type)
	{
		snapshotObservers().forEach(o -> o.onCopulaChanged(type));
	}

	/**
	 * Maps a copula probability to the marginal's quantile, for example 0.5 to the median.
	 * Requires a distribution; this call throws after dispose.
	 */
	public double transform(double value)
	{
		return distribution.getQuantile(value);
	}

	/**
	 * Checks whether a given value is within the min and max values that were
	 * specified by the analysis variable.  Returns true if so, else false.
	 *
	 * @param value the value to check
	 * @return whether the value is within the range
	 */
	public boolean isInRange(double value)
	{
		// NaN is always out of range. Both bounds are inclusive, so with min 0 and max 10, both 0
		// and 10 pass.
		if (Double.isNaN(value))
			return false;

		AnalysisVariable var = getContext();
		double min = var.getMinimumValue().value();
		double max = var.getMaximumValue().value();

		return value >= min && value <= max;
	}

	/**
	 * Skips lines already marked done and stops at EndSamplingMethod. A later
	 * ProbabilityDistribution line restarts the body. The EndProbabilityDistribution line is kept
	 * in the body and is not marked done.
	 */
	@Override
	public void parseRecords(List<ParameterLine> lines)
	{
		List<ParameterLine> rhs = new ArrayList<>();
		boolean inDistribution = false;
		CopulaType type = CopulaType.UNKNOWN;
		DistributionType distType = DistributionType.UNDEFINED;
		for (ParameterLine line : lines)
		{
			if (line.done)
				continue;

			if (line.key.equalsIgnoreCase("CopulaType"))
			{
				line.done = true;
				type = CopulaType.fromInternalName(line.value);
				continue;
			}
			else if (line.key.equalsIgnoreCase("EndSamplingMethod"))
			{
				line.done = true; // and then quit
				break;
			}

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

		// Assigned directly, so observers are not notified. The type becomes UNKNOWN when no
		// CopulaType line was read.
		copulaType = type;
		if (distType != DistributionType.UNDEFINED)
		{
			ProbabilityDistribution d = null;
			// Reuses the current distribution when its type matches. Otherwise it replaces it and
			// notifies the samplers.
			d = distributionFor(distType);
			d.readProperties(rhs);
		}
	}

	@Override
	public void write(PrintWriter out)
	{
		out.println();
		out.println("     " + "Sampling Method: "
			+ getType().toString());
		out.println("     " + "Copula Type: " + String.valueOf(copulaType));

		if (distribution != null)
			distribution.writeSummary(out);

		out.println("     " + "End Sampling Method:");
	}

	@Override
	public void setCount(int nSamples)
	{
		// Without a distribution this does nothing.
		if (distribution != null)
			distribution.setPrecision(nSamples);
	}

	@Override
	public String sampleValue(int index, AbstractComputeRun run)
	{
		// A single sample for a given index cannot be computed by an individual parameter
		// Samples for an index must be acquired as a group for correlation to work
		throw new UnsupportedOperationException();
	}

	@Override
	public int validate()
	{
		// A missing distribution counts as one error. Otherwise the distribution's own error count
		// is returned.
		int numErrors = 0;
		if (distribution == null)
		{
			AnalysisVariable context = getContext();
			Object[] info = {context.getMethod().getName(true), context.getTargetName()};
			ErrorProcessor.notifyError(16250, info, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++numErrors;
		}
		else
		{
			numErrors += distribution.validate();
		}
		return numErrors;
	}

	@Override
	public void dispose()
	{
		// After this, getDistribution returns null until distributionFor is called again.
		super.dispose();
		if (distribution != null)
		{
			distribution.refreshListeners();
			distribution = null;
		}
	}

	@Override
	public ProbabilityDistribution getDistribution()
	{
		return distribution;
	}

	@Override
	public ProbabilityDistribution distributionFor(DistributionType type)
	{
		// A matching type keeps the existing object and its properties. A different type detaches
		// the old one through refreshListeners before it is dropped.
		if (distribution != null)
		{
			if (distribution.getType().equals(type))
				return distribution;

			distribution.refreshListeners();
			distribution = null;
		}

		distribution = ProbabilityDistribution.create(type, getContext(), false);
		applyDistribution(distribution);
		return distribution;
	}

	private void applyDistribution(ProbabilityDistribution distribution)
	{
		AnalysisVariable context = getContext();
		// The variable is touched before any sampler hears of the new distribution.
		context.touch();
		for (CopulaSampler sampler : snapshotObservers())
			sampler.onDistributionChanged(distribution);
	}

	private List<CopulaSampler> snapshotObservers()
	{
		// Copies into an unmodifiable list, so callbacks that change the observer list do not
		// disturb the iteration.
		return observers.stream().filter(CopulaSampler.class::isInstance).map(CopulaSampler.class::cast).toList();
	}
}
