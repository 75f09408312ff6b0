/*
 * Holds the mean and standard deviation of a normal distribution as ParameterValue fields and
 * builds a commons-math NormalDistribution from them on demand. Callers change a value through
 * setMean or setStandardDeviation, which skip unchanged input, store the new value and then notify
 * listeners. validate checks both values before use, and onRecordChanged and setPrecision call
 * clearCache after changing the fields. readProperties feeds parsed "Mean" and "StandardDeviation"
 * lines through the same setters, stopping at the end marker.
 */
package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.data.DataStore;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;

public class NormalParameters extends ProbabilityDistribution {

    // Fields
    private ParameterValue mean;
    private ParameterValue standardDeviation;

    // Construction
    public NormalParameters(DistributionOwner owner, boolean allowShift)
    {
        super(owner, allowShift);

        // Both fields are built from the owner's parameter value and then given a fresh HecDouble,
        // so neither starts with the owner's number.
        ParameterValue value = (ParameterValue) owner.getParameter().getValue();

        mean = new ParameterValue(value);
        mean.setValue(new HecDouble());
        standardDeviation = new ParameterValue(value);
        standardDeviation.setValue(new HecDouble());
    }

    public NormalParameters(NormalParameters copy, DistributionOwner owner)
    {
        super(copy, owner);

        // Each field is a new ParameterValue built from the source's field rather than the same
        // object.
        mean = new ParameterValue(copy.getMean());
        standardDeviation = new ParameterValue(copy.getStandardDeviation());
    }

    // ProbabilityDistribution overrides
    @Override
    public DistributionType getType()
    {
        return DistributionType.NORMAL;
    }

    @Override
    void onRecordChanged(Parameter<?> record)
    {
        // A null record leaves both values and the cache untouched.
        if (record == null)
            return;

        if (record.getValue() instanceof ParameterValue value)
        {
            var option = record.getOption();

            // A field is rebuilt from the record only when its option differs from the record's
            // option. clearCache still runs whenever the record holds a ParameterValue, even if
            // neither field was replaced.
            if (!mean.getOption().equals(option))
                mean = new ParameterValue(value);
            if (!standardDeviation.getOption().equals(option))
                standardDeviation = new ParameterValue(value);

            clearCache();
        }
    }

    @Override
    public int validate()
    {
        // Starts from the superclass count and adds one per failed check below. Mean and standard
        // deviation each add at most one, so this method adds 0 to 2.
        int count = super.validate();

        ParameterValue value = getMean();

        if (!value.isValid())
        {
            Object[] args = new Object[]
                    {
                            owner().getParameter().getOption().getDisplayName(true),
                            owner().getName()
                    };
            ErrorProcessor.notifyError(15780, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        else if (!isShiftAllowed() && value.signum() != 0)
        {
            Object[] args = new Object[]
                    {
                            owner().getParameter().getOption().getDisplayName(true),
                            owner().getName()
                    };
            ErrorProcessor.notifyError(15781, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        value = getStandardDeviation();

        if (!value.isValid())
        {
            Object[] args = new Object[]
                    {
                            owner().getParameter().getOption().getDisplayName(true),
                            owner().getName()
                    };
            ErrorProcessor.notifyError(15782, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        else
        {
            // Only a valid value above 0.0 passes. For example, 0.0 or -1.0 is reported with
            // 15783. commons-math's NormalDistribution also rejects such a value with an
            // exception.
            if (value.doubleValue() <= 0.0)
            {
                Object[] args = new Object[]
                        {
                                owner().getParameter().getOption().getDisplayName(true),
                                owner().getName()
                        };
                ErrorProcessor.notifyError(15783, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
        }
        return count;
    }

    @Override
    public void setPrecision(int digits)
    {
        getMean().setPrecision(digits);
        getStandardDeviation().setPrecision(digits);

        clearCache();
    }

    @Override
    protected AbstractRealDistribution createDistribution()
    {
        // The distribution is built only while the inherited field is null; later calls return
        // that same object.
        if (distribution == null)
        {
            // Get the mean and standard deviation of the distribution.
            double m = getMean().doubleValue();
            double sd = getStandardDeviation().doubleValue();

            // Normal distribution
            distribution = new NormalDistribution(m, sd);
        }

        return distribution;
    }

    // Own implementation
    public synchronized ParameterValue getMean()
    {
        return mean;
    }

    public synchronized int setMean(HecDouble value)
    {
        // An equal value returns 0 at once with no notification. A changed value notifies
        // listeners whatever error code setValue returns.
        if (mean.toHecDouble().equals(value))
            return 0;

        int errorCode = mean.setValue(value);
        notifyListeners(mean);

        return errorCode;
    }

    public synchronized int setMean(String value)
    {
        // The text comparison ignores case. The parse mode comes from the DataStore singleton.
        if (mean.toString().equalsIgnoreCase(value))
            return 0;

        int method = DataStore.getInstance().getParseMode();
        int errorCode = mean.setValue(value, method);
        notifyListeners(mean);

        return errorCode;
    }

    public synchronized ParameterValue getStandardDeviation()
    {
        return standardDeviation;
    }

    public synchronized int setStandardDeviation(HecDouble value)
    {
        if (standardDeviation.toHecDouble().equals(value))
            return 0;

        int errorCode = standardDeviation.setValue(value);
        // Unlike setMean, this sends the standard-deviation callback to NormalDistributionListener
        // listeners.
        notifyStandardDeviationChanged(standardDeviation);
        return errorCode;
    }

    public synchronized int setStandardDeviation(String value)
    {
        if (standardDeviation.toString().equalsIgnoreCase(value))
            return 0;

        int method = DataStore.getInstance().getParseMode();
        int errorCode = standardDeviation.setValue(value, method);
        notifyStandardDeviationChanged(standardDeviation);
        return errorCode;
    }

    @Override
    public void readProperties(List<ParameterLine> lines)
    {
        super.readProperties(lines);

        // One scratch ParameterValue parses each number with mode 2 and hands its HecDouble to the
        // setters, so values read here also notify listeners. Lines already marked done are
        // skipped. Each matched line is marked done, and keys match ignoring case.
        ParameterValue pv = new ParameterValue();

        for (ParameterLine line : lines)
        {
            if (line.done)
                continue;

            if (line.key.equalsIgnoreCase("Mean"))
            {
                line.done = true;
                pv.setValue(line.value, 2);
                setMean(pv.toHecDouble());
            }
            else if (line.key.equalsIgnoreCase("StandardDeviation"))
            {
                line.done = true;
                pv.setValue(line.value, 2);
                setStandardDeviation(pv.toHecDouble());
            }
            else if (line.key.equalsIgnoreCase("EndProbabilityDistribution"))
            {
                line.done = true;
                // Stops at the end marker, leaving any later lines for other readers.
                break;
            }
        }
    }

    @Override
    public void writeSummary(PrintWriter writer)
    {
        super.writeSummary(writer);
        // Both values are printed with format(2) after the superclass summary, followed by the end
        // marker line.
        writer.println("     Mean: " + getMean().format(2));
        writer.println("     Standard Deviation: " + getStandardDeviation().format(2));
        writer.println("     End Probability Distribution: ");
    }

    private List<NormalDistributionListener> getDependents()
    {
        // Matching listeners are copied while holding the listeners lock, so the callbacks run
        // after the lock is released.
        List<NormalDistributionListener> result = new ArrayList<>();

        synchronized (listeners)
        {
            for (DistributionListener listener : listeners)
            {
                if (listener instanceof NormalDistributionListener panel)
                    result.add(panel);
            }
        }

        return result;
    }

    private void notifyListeners(ParameterValue value)
    {
        // All listeners get the general change first. After that, only NormalDistributionListener listeners get
        // the mean-specific callback.
        notifyChanged();

        for (NormalDistributionListener panel : getDependents())
        {
            panel.onMeanChanged(value);
        }
    }

    private void notifyStandardDeviationChanged(ParameterValue value)
    {
        // Same order as notifyListeners: the general change goes to all listeners first, then the
        // specific callback.
        notifyChanged();

        for (NormalDistributionListener panel : getDependents())
        {
            panel.onStandardDeviationChanged(value);
        }
    }
}
