package hms.model.basin.channelloss;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.ReachElement;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * This class represents channel loss using a constant percolation rate.
 */
public class PercolationChannelLoss extends ChannelLoss {

    private static final Logger LOGGER = Logger.getLogger(PercolationChannelLoss.class.getName());
    private static final UncertaintyParameter PERC_RATE_PARAMETER;
    private final UncertaintyParameter parameter;
    private double percRateValue;
    private static final List<Parameter<?>> PARAMETERS;

    static {
        // Shared template for the percolation rate, with range 0 to 1000 and units "M3/S/1000 M2"
        // or "CFS/ACRE". Instances and findParameter build their own parameters from it.
        PERC_RATE_PARAMETER = new UncertaintyParameter(PercolationLossParameter.PERC_RATE,
                new ParameterValue(0.0, 1000.0, 4, UnitDimension.OTHER_DIMENSION, "M3/S/1000 M2", "CFS/ACRE"));

        // The list findParameter searches by name.
        PARAMETERS = new ArrayList<>();
        PARAMETERS.add(PERC_RATE_PARAMETER);
    }

    /**
     * Construct a PercolationChannelLoss for ReachElement.
     *
     * @param re
     *            the ReachElement
     */
    public PercolationChannelLoss(ReachElement re) {
        super(re);
        int precision = re.getPrecision();
        // Each instance gets its own parameter object, so setting precision here does not change
        // the static template.
        this.parameter = new UncertaintyParameter(PERC_RATE_PARAMETER);
        this.parameter.setPrecision(precision);
        // The rate is entered, and read from the file, in the model's units; the rate's own
        // parameter converts CFS/ACRE to M3/S/1000 M2 for the compute.
        this.parameter.getValue().setUnitSystem(re.getUnitSystem());
        this.parameter.setSampler(PercolationLossParameter.PERC_RATE);
    }

    /**
     * Copy constructor.
     */
    public PercolationChannelLoss(PercolationChannelLoss that, ReachElement re) {
        super(that, re);
        // Unlike the other constructor, this one does not reset precision from the reach.
        this.parameter = new UncertaintyParameter(that.getParameter());
    }

    @Override
    public ChannelLossType getLossMethod() {
        return ChannelLossType.PERCOLATION;
    }

    /**
     * Sets the time step to the specified value.
     */
    @Override
    public void setTimeStep(int ts) {
        super.setTimeStep(ts);
    }

    @Override
    public int validate() {
        // Returns 0 or 1. percRateValue is refreshed only when the parameter is defined and its
        // status is 0. On either error the previous rate stays in use.
        int numErrors = 0;
        Object[] args = { getBasin().getName() };
        ParameterValue pv = getParameter().getValue();

        if (!pv.isDefined()) {
            getBasin().postMessage(43000, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++numErrors;
        } else if (pv.getStatus() != 0) {
            getBasin().postMessage(43001, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++numErrors;
        } else
            percRateValue = pv.getComputationValue().value();
        return numErrors;
    }

    /**
     * This copies the parameters from one Loss to this.
     */
    @Override
    public synchronized void copyParameters(ChannelLoss cl) {
        // Copies only from a PERCOLATION loss; any other method leaves this loss unchanged. The
        // source is read through copyParameter, so its lock is held while the value is read.
        if (cl.getLossMethod().equals(ChannelLossType.PERCOLATION)) {

            PercolationChannelLoss loss = (PercolationChannelLoss) cl;
            this.setFromHecDouble(loss.copyParameter().getHecDouble());
        }
    }

    /**
     * Set the number of decimal places for displaying parameters to the GUI
     */
    @Override
    public synchronized void setDecimals(int precision) {
        getParameter().setPrecision(precision);
    }

    @Override
    public void applyInputs(List<ParameterLine> inputs) {
        // Lines already done are skipped. A PERC_RATE line and an "EndChannelLoss" line are marked
        // done; every other line stays open for other readers. An unknown key maps to UNDEFINED
        // and falls through to the default case.
        for (ParameterLine pl : inputs) {
            if (pl.done) {
                continue;
            }

            PercolationLossParameter type = PercolationLossParameter.fromName(pl.key);
            switch (Objects.requireNonNull(type)) {
            case PERC_RATE:
                HecDouble hd = UncertaintyParameter.parseHecDouble(pl.value);
                setFromHecDouble(hd);
                pl.done = true;
                break;
            default:
                break;
            }

            if (pl.done) {
                continue;
            }

            if (pl.key.equalsIgnoreCase("EndChannelLoss")) {
                pl.done = true;
            }
        }
    }

    /**
     * Writes the parameters to the given writer.
     */
    @Override
    public synchronized void printSummary(PrintWriter pwBasin) {
        // Order matters: base summary first, then the rate, then the closing line.
        super.printSummary(pwBasin);
        getParameter().printTo(pwBasin);
        pwBasin.println("     End Channel Loss:");
    }

    /**
     * Set the ConstantChannelLoss from the data provided in the argument String.
     *
     * @param s
     *            the input data string
     * @return the number of errors found (should be zero)
     */
    public int setFromString(String s) {
        return assignText(getParameter(), s);
    }

    /**
     * Set the ConstantChannelLoss from the data provided in the argument HecDouble.
     *
     * @param hd
     *            the input data HecDouble
     * @return the number of errors found (should be zero)
     */
    public int setFromHecDouble(HecDouble hd) {
        return assignValue(getParameter(), hd);
    }

    /**
     * Serve value as a ParameterValue.
     *
     * @return the ParameterValue for this percolation rate
     */
    public ParameterValue copyParameter() {
        // The new ParameterValue is built under the lock, so callers get a snapshot and never this
        // instance's live value.
        lock.lock();
        try {
            return new ParameterValue(getParameter().getValue());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Serve the percolation rate parameter.
     *
     * @return the UncertaintyParameter for this percolation rate
     */
    private UncertaintyParameter getParameter() {
        return parameter;
    }

    /**
     * Update from given values.
     */
    @Override
    protected void notifyAssigned(Parameter<?> param) {
        // The value is committed before any observer is notified. Listeners are copied under their
        // own lock so that callbacks run without holding it.
        super.commitValue(param);
        List<ChannelLossObserver> observers;
        synchronized (listeners) {
            observers = new ArrayList<>(listeners);
        }

        final ParameterValue value = new ParameterValue((ParameterValue) param.getCurrentValue());
        final PercolationLossParameter type = (PercolationLossParameter) param.getType();

        // Only PercolationUpdater observers are told, and only for PERC_RATE. All of them receive
        // the same new ParameterValue.
        observers.stream()
                .filter(PercolationUpdater.class::isInstance)
                .map(PercolationUpdater.class::cast)
                .forEach(pu -> {
                    switch (Objects.requireNonNull(type)) {
                    case PERC_RATE:
                        pu.update(value);
                        break;
                    default:
                        break;
                    }
                });
    }

    /**
     * Computes the channel loss for the given wetted area using the percolation rate; the result never exceeds the
     * argument.
     *
     * @param area
     *            the wetted surface area
     * @return the loss rate
     */
    @Override
    public double computeLoss(double area) {
        // The loss is capped at the area passed in. For example, if the converted area is 2.0 and
        // the rate is 0.5, the loss is 1.0; if the area argument is 0.8, the method returns 0.8
        // instead.
        double rate = basin.getExcessFunction().compute(area) * percRateValue;
        if (rate > area) {
            rate = area;
        }
        return rate;
    }

    /**
     * Calculates the instantaneous percolation rate using end point values.
     * 
     * @return instantaneous channel loss rate
     */
    @Override
    public double computeLossForPeriod(int period, double startArea, double endArea) {
        // Only the end area is used; period and startArea are ignored.
        return computeLoss(endArea);
    }

    /**
     * Computes the loss using the average of the two wetted areas.
     * 
     * @return the percolation rate
     */
    @Override
    public double computeAverageLoss(double startArea, double endArea) {
        // Averages the converted areas and caps the result at the mean unconverted area. For
        // example, start 10 and end 20 give a cap of 15.
        double incrementalLoss = 0.5 * (basin.getExcessFunction().compute(startArea)
                + basin.getExcessFunction().compute(endArea)) * percRateValue;
        double wettedArea = 0.5 * (startArea + endArea);

        if (incrementalLoss > wettedArea) {
            incrementalLoss = wettedArea;
        }
        return incrementalLoss;
    }

    /**
     * Compute channel loss rate for end point within the segment interval.
     * 
     * @param segmentNumber
     *            the current segment
     * @param startWet
     *            the value of wetted surface area at the beginning of the interval
     * @param endWet
     *            the value of wetted surface area at the end of the interval
     * @param scoreHeight
     *            the water depth in the channel segment
     * @return the loss rate
     */
    @Override
    public double computeLossForSegment(int segmentNumber, double startWet, double endWet, double scoreHeight) {
        return computeAverageLoss(startWet, endWet);
    }

    @Override
    public int checkValue(Parameter<?> param, HecDouble hd) {
        // PERC_RATE assigns the value and adds one to the count. Any other PercolationLossParameter,
        // such as UNDEFINED, throws. Parameters of other type classes get only the base count.
        int count = super.checkValue(param, hd);
        if (param.getType() instanceof PercolationLossParameter) {
            PercolationLossParameter type = (PercolationLossParameter) param.getType();
            switch (type) {
            case PERC_RATE:
                setFromHecDouble(hd);
                count++;
                break;
            default:
                throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return count;
    }

    @Override
    public ParameterValue getParameterValue(Parameter<?> param) {
        // Parameters whose type is not a PercolationLossParameter get an empty ParameterValue.
        ParameterValue answer = new ParameterValue();
        if (param.getType() instanceof PercolationLossParameter) {
            PercolationLossParameter type = (PercolationLossParameter) param.getType();
            switch (Objects.requireNonNull(type)) {
            case PERC_RATE:
                answer = this.copyParameter();
                break;
            default:
                throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return answer;
    }

    @Override
    public List<UncertaintyParameter> getInputParameters() {
        // Each call returns a new list holding the same single parameter object that
        // getOutputParameters returns.
        List<UncertaintyParameter> inputs = new ArrayList<>();
        inputs.add(getParameter());
        return inputs;
    }

    @Override
    public List<UncertaintyParameter> getOutputParameters() {
        List<UncertaintyParameter> outputs = new ArrayList<>();
        outputs.add(getParameter());
        return outputs;
    }

    @Override
    public List<Parameter<?>> getParameterTypes() {
        // Appends to whatever list the base class returns.
        List<Parameter<?>> parameters = super.getParameterTypes();
        parameters.add(getParameter());
        return parameters;
    }

    /**
     * Find the parameter matching the argument specifications.
     *
     * @param name
     *            the name of the parameter sought
     * @param precision
     *            the number of digits past decimal to display
     *
     * @return the matching parameter ready for assignment value
     */
    public static Parameter<?> findParameter(String name, int precision) {
        // Names match ignoring case. The result is a new parameter with the requested precision. A
        // name with no match throws.
        for (Parameter<?> param : PARAMETERS) {
            if (param.getName().equalsIgnoreCase(name) && param instanceof UncertaintyParameter) {
                return new UncertaintyParameter((UncertaintyParameter) param, precision);
            }
        }

        throw new IllegalArgumentException(name + " is not a valid ConstantChannelLoss parameter");
    }

}
