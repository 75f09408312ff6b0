package hms.model.sampling;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.MonthGroup;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Samples a variable from one probability distribution for each month: a realization draws from
 * the distribution of the month its run starts in.
 */
public class MonthlyPdfSamplingMethod extends SamplingMethod {

    /** The distribution of each month that has one. */
    private final Map<MonthGroup, ProbabilityDistribution> distributions;

    /**
     * @param context the variable the method samples
     */
    public MonthlyPdfSamplingMethod(AnalysisVariable context) {
        super(context);
        distributions = new EnumMap<>(MonthGroup.class);
    }

    /**
     * Copies the distributions of another method, bound to the new variable.
     *
     * @param original the method to copy
     * @param context  the variable the copy samples
     */
    public MonthlyPdfSamplingMethod(MonthlyPdfSamplingMethod original, AnalysisVariable context) {
        this(context);
        for (Map.Entry<MonthGroup, ProbabilityDistribution> entry : original.distributions.entrySet()) {
            distributions.put(entry.getKey(), ProbabilityDistribution.copy(entry.getValue(), context));
        }
    }

    /**
     * @param month a month
     * @return the month's distribution, or null when it has none
     */
    public ProbabilityDistribution getDistribution(MonthGroup month) {
        return distributions.get(month);
    }

    /**
     * Gets a month's distribution of a type, made anew when the month has none or one of another
     * type, so that its parameters can be set.
     *
     * @param month a month
     * @param type  the type of distribution
     * @return the month's distribution
     */
    public ProbabilityDistribution distributionFor(MonthGroup month, DistributionType type) {
        ProbabilityDistribution distribution = distributions.get(month);
        if (distribution == null || distribution.getType() != type) {
            if (distribution != null) {
                distribution.refreshListeners();
            }
            distribution = ProbabilityDistribution.create(type, getContext(), false);
            distributions.put(month, distribution);
            getContext().touch();
        }
        return distribution;
    }

    @Override
    public SamplingMethodType getType() {
        return SamplingMethodType.MONTHLY_PDF;
    }

    /**
     * Draws from the distribution of the month the run starts in, again while the value lies
     * outside the variable's limits, at most 100 times; the last draw is kept.
     */
    @Override
    public String sampleValue(int idx, AbstractComputeRun r) {
        ProbabilityDistribution distribution = distributions.get(MonthGroup.fromMonth(r.getStartTime().getMonthValue()));
        AnalysisVariable context = getContext();
        double min = context.getMinimumValue().value();
        double max = context.getMaximumValue().value();
        double value;
        int draws = 0;
        do {
            value = getInputData().sampleValue(idx, distribution);
            draws++;
        } while (!(value >= min && value <= max) && draws < 100);
        return String.valueOf(value);
    }

    /**
     * Reads a Month line before each month's ProbabilityDistribution block, up to the end of the
     * sampling method.
     */
    @Override
    public void parseRecords(List<ParameterLine> p) {
        MonthGroup month = null;
        DistributionType type = DistributionType.UNDEFINED;
        List<ParameterLine> body = new ArrayList<>();
        for (ParameterLine line : p) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("EndSamplingMethod")) {
                line.done = true;
                break;
            } else if (line.key.equalsIgnoreCase("Month")) {
                line.done = true;
                month = MonthGroup.valueOf(line.value.trim().toUpperCase());
            } else if (line.key.equalsIgnoreCase("ProbabilityDistribution")) {
                line.done = true;
                type = DistributionType.fromString(line.value);
                body = new ArrayList<>();
            } else if (line.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                body.add(line);
                if (month != null && type != DistributionType.UNDEFINED) {
                    ProbabilityDistribution distribution = ProbabilityDistribution.create(type, getContext(), false);
                    distribution.readProperties(body);
                    distributions.put(month, distribution);
                }
                type = DistributionType.UNDEFINED;
            } else if (type != DistributionType.UNDEFINED) {
                body.add(line);
            }
        }
    }

    @Override
    public void write(PrintWriter out) {
        out.println();
        out.println("     Sampling Method: " + getType().toString());
        for (Map.Entry<MonthGroup, ProbabilityDistribution> entry : distributions.entrySet()) {
            out.println("     Month: " + entry.getKey().name());
            entry.getValue().writeSummary(out);
        }
        out.println("     End Sampling Method:");
    }

    @Override
    public void setCount(int cnt) {
        for (ProbabilityDistribution distribution : distributions.values()) {
            distribution.setPrecision(cnt);
        }
    }

    /**
     * Every month needs a distribution, since a realization may start in any month.
     */
    @Override
    public int validate() {
        int errors = 0;
        AnalysisVariable variable = getContext();
        for (MonthGroup month : MonthGroup.values()) {
            ProbabilityDistribution distribution = distributions.get(month);
            if (distribution == null) {
                Object[] args = {variable.getMethod().getDisplayName(true), variable.getTargetName()};
                ErrorProcessor.notifyError(16250, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            } else {
                errors += distribution.validate();
            }
        }
        return errors;
    }

    @Override
    public void dispose() {
        super.dispose();
        for (ProbabilityDistribution distribution : distributions.values()) {
            distribution.refreshListeners();
        }
        distributions.clear();
    }
}
