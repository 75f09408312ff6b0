package hms.model.met.evapotranspiration;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.SimulationMessageProcessor;
import hms.model.ModelException;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.AnnualPattern;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;
import hms.model.met.MetKind;
import hms.model.met.MetListener;
import hms.model.met.MetStation;
import hms.model.met.Measure;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * This class contains the data and methods that are used to control and
 * compute evaporation based on a constant rate adjusted by a percent pattern.
 */
public
class PatternEvapotranspiration extends BaseEtMethod {

    /**
     * Shared template for the rate parameter. Each instance makes its own copy in the constructor,
     * with the precision set from order.
     */
    private static final UncertaintyParameter constantRateParameter = new UncertaintyParameter(
            EtParameterType.CONSTANT_RATE, new ParameterValue(0.0, 50.0, 2, UnitDimension.LENGTH_SHORT, "MM/DAY", "IN/DAY") //!$NON-NLS-1$ //!$NON-NLS-2$
    );
    /**
     * Static and shared by every instance. It holds only the template, never a per-instance
     * parameter.
     */
    private static final List<Parameter<?>> parameters = new ArrayList<>();
    static {
        parameters.add(constantRateParameter);
    }

    private final UncertaintyParameter parameter;
    /**
     * Set only in resetTimeSeries. It stays zero until a run is prepared, so initialize and
     * computeEt must run after resetTimeSeries.
     */
    private double ratePerDay;  // evaporation rate, in inches or mm per day
    private String patternName;
    /**
     * Resolved in resetTimeSeries. Null means no pattern, and the rate is then used unscaled.
     */
    private AnnualPattern pattern = null;
    /**
     * Cleared in resetTimeSeries, so computeEt posts the missing-value warning at most once per
     * run.
     */
    private boolean warningIssued;
    /**
     * Subscription to the named pattern source. It is replaced on rename and cancelled on dispose.
     */
    private PatternSubscription patternHolder;

    /**
     * Constructor
     * @param order Value passed to the rate parameter.
     * @param params The owner of this method.
     */

    public PatternEvapotranspiration(int order, MetStation params) {
        super(order, params);
        parameter = new UncertaintyParameter(constantRateParameter, order);
        patternName = ""; //!$NON-NLS-1$
        patternHolder = null;
    }

    /**
     * Constructor
     * @param copy The method to copy.
     * @param params The owner of this method.
     */

    public PatternEvapotranspiration(PatternEvapotranspiration copy, MetStation params) {
        super(copy, params);
        parameter = new UncertaintyParameter(copy.getParameter());
        patternName = copy.patternName;
        // The copy makes its own subscription rather than sharing the original's, so disposing one
        // does not cancel the other's. An unresolved name leaves no subscription; getItemCount
        // reports it later.
        if (patternName != null && patternName.length() > 0) {
            AnnualPattern source = DataStore.find(patternName, DataType.PERCENT_PATTERN);
            if (source != null) {
                this.patternHolder = new PatternSubscription(this, source);
            }
        }
    }

    @Override
    public EvapotranspirationKind getType() {
        return EvapotranspirationKind.ANNUAL_EVAP;
    }

    @Override
    public void dispose() {
        // Cancel before super.dispose. Nulling the field makes a second dispose skip the cancel.
        if (this.patternHolder != null) {
            this.patternHolder.cancel();
            this.patternHolder = null;
        }
        super.dispose();
    }

    /**
     * Returns ancillary objects this element is dependent upon.
     * @return Items contained.
     */

    @Override
    public Set<Measure> getDependencies() {
        // No station dependencies. The pattern is reported through collectItems2 instead.
        return Collections.emptySet();
    }

    /**
     * Adds data references for all time-series this element is dependent upon.
     */

    @Override
    public void collectItems2(DataChangeSet changes) {
        super.collectItems2(changes);
        // An empty or null name means no pattern, so no data change is recorded.
        if (this.patternName != null && this.patternName.length() > 0) {
            changes.add(new DataChange(changes, this.patternName, DataType.PERCENT_PATTERN));
        }
    }

    /**
     * Renames a time series dependency.
     */

    @Override
    public int applyRange(String oldName, String newName, DataType type) {
        int n = super.applyRange(oldName, newName, type);
        // Only percent-pattern renames apply. The returned count includes any matches made by the
        // superclass.
        if (type.equals(DataType.PERCENT_PATTERN)) {
            String name = getPatternName();
            if (name != null && name.length() > 0) {
                if (DataPaths.getInstance().equals(oldName, name)) {
                    // Going through setPatternName re-subscribes to the renamed source and pushes
                    // the new name to rate components.
                    setPatternName(newName);
                    ++n;
                }
            }
        }
        return n;
    }

    /**
     * Counts the number of values in the table that match the target set of criteria.
     * @param criteria The target criteria.
     * @return The number of values matching.
     */

    public synchronized int countByName(String criteria) {
        return setStringValue(getParameter(), criteria);
    }

    /**
     * Counts the number of values in the table that match the target set of criteria.
     * @param criteria The target criteria.
     * @return The number of values matching.
     */

    public synchronized int countByValue(HecDouble criteria) {
        return setDoubleValue(getParameter(), criteria);
    }

    /**
     * Sets the case-dependent name of the evaporation time-pattern.
     * @param signature
     *        The name of the time-pattern.
     */

    public synchronized void setPatternName(String signature) {
        // A name equal by DataPaths.compare returns early, with no re-subscription and no
        // propagation. A null on either side always proceeds.
        if (this.patternName != null && signature != null) {
            if (DataPaths.getInstance().compare(this.patternName, signature) == 0) {
                return;
            }
        }
        this.patternName = signature;
        // The old subscription is cancelled before the new name is resolved, so at most one is
        // ever held.
        if (this.patternHolder != null) {
            this.patternHolder.cancel();
            this.patternHolder = null;
        }
        if (this.patternName != null && this.patternName.length() > 0) {
            AnnualPattern source = DataStore.find(this.patternName, DataType.PERCENT_PATTERN);
            // If the source is not found, the name is still stored and propagated, but no
            // subscription is made.
            if (source != null) {
                this.patternHolder = new PatternSubscription(this, source);
            }
        }
        propagatePattern(this.patternName);
    }

    @Override
    public synchronized void setOrder(int order) {
        super.setOrder(order);
        // Keeps the rate precision in step with the order.
        parameter.setPrecision(order);
    }

    /**
     * Returns the evaporation rate parameter.
     */

    private UncertaintyParameter getParameter() {
        return parameter;
    }

    /**
     * Returns a copy of the base evaporation rate value.
     * @return The rate value.
     */

    public synchronized ParameterValue getRateTable() {
        return new ParameterValue(getParameter().getValue());
    }

    /**
     * Returns the case-dependent name of the evaporation time-pattern.
     * @return
     *      The name of the time-pattern.
     */

    public synchronized String getPatternName() {
        return this.patternName;
    }

    /**
     * Returns the class type of this element.
     * @return The class type of this element.
     */

    @Override
    public MetKind getKind() {
        return MetKind.ANNUAL_ET;
    }

    /**
     * Writes the parameters of this method.
     *
     * @param writer
     *            The text writer.
     * @return zero.
     */

    @Override
    public synchronized int writeModifiedInfo2(PrintWriter writer) {
        writer.println();
        writer.println("     Begin Et: " + getType().toString()); //!$NON-NLS-1$
        getParameter().printTo(writer);
        // The pattern line is omitted when there is no name.
        if (this.patternName != null && this.patternName.length() > 0) {
            writer.println("     Pattern Name: " + this.patternName); //!$NON-NLS-1$
        }
        writer.println("     End Et:"); //!$NON-NLS-1$
        return 0;
    }

    /**
     * Reads the parameter values from command lines.
     * @param lines
     *      A list of parameter lines.
     */

    @Override
    public void readCommands(List<ParameterLine> lines) {
        // Notification is off while lines are applied and turned back on after the loop.
        setNotifyEnabled(false);
        ParameterValue rate = new ParameterValue();
        for (ParameterLine line : lines) {
            // Lines already consumed by another reader are skipped.
            if (line.done) {
                continue;
            }
            else if (line.key.equalsIgnoreCase("ConstantEt")) { //!$NON-NLS-1$
                line.done = true;
                rate.parse(line.value, 2);
                countByValue(rate.toHecDouble());
            } else if (line.key.equalsIgnoreCase("PatternName")) { //!$NON-NLS-1$
                // Assigned directly, not through setPatternName, so no subscription is made and
                // rate components are not told.
                this.patternName = line.value;
                line.done = true;
            } else if (line.key.equalsIgnoreCase("EndEt")) { //!$NON-NLS-1$
                line.done = true;
                // Stops at EndEt and leaves the remaining lines for other readers.
                break;
            }
        }
        setNotifyEnabled(true);
    }

    /**
     * Computes the evaporation series for the whole compute run.
     */

    @Override
    public void initialize(AbstractComputeRun run) {
        int interval = run.getInterval();
        // Converts the daily rate to one interval. For example, 5 mm/day with a 60-minute interval
        // gives 5 * 60 / 1440 = 0.2083 mm per step.
        double rate = this.ratePerDay * interval / 1440.0;
        double ratio = 0.0;
        boolean warning = false;
        LocalDateTime time = run.getEndTime();
        TimeStep step = TimeStep.first(run);
        // Steps run from TimeStep.first up to, but not including, the run end time.
        while (step.getTime().isBefore(time)) {
            ratio = rate;
            if (this.pattern != null) {
                double percent = this.pattern.getValue(step, 2);
                // missing value marker
                if (percent == -3.4028234663852886E38) {
                    // The warning flag is local, so the warning is posted once per initialize
                    // call. Steps with a missing value keep the unscaled rate.
                    if (!warning) {
                        Object[] projectArgs = new Object[2];
                        projectArgs[0] = this.patternName;
                        projectArgs[1] = getName3();
                        postMessage(23054, projectArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    warning = true;
                } else {
                    // For example, 80 percent turns 0.2083 into 0.1667. A value of 100 leaves the
                    // rate unchanged and 0 removes it.
                    ratio *= percent / 100.0;   // convert percent to ratio
                }
            }
            // Every step is written to the buffer, and the buffer is flushed once after the loop.
            getDataBuffer().setValue(step, ratio);
            step = step.next();
        }
        getDataBuffer().flush();
    }

    /**
     * Computes the evaporation for the next time-step.
     */

    @Override
    public int computeEt(TimeStep step) {

        int timeStepMinutes = step.getMinutes();

        // Uses the step's own length rather than the run interval, so the steps need not be
        // uniform.
        double rate = this.ratePerDay * timeStepMinutes / 1440.0;

        // adjust to the pattern if there is one selected

        if (this.pattern != null) {
            double percent = this.pattern.getValue(step, 2);
            // missing value marker
            if (percent == -3.4028234663852886E38) {
                // Unlike initialize, this flag is a field kept across steps. It is cleared only in
                // resetTimeSeries.
                if (!warningIssued) {
                    Object[] projectArgs = new Object[2];
                    projectArgs[0] = this.patternName;
                    projectArgs[1] = getName3();
                    postMessage(23054, projectArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                warningIssued = true;
            }
            else {
                // A missing value leaves the rate unscaled rather than zero.
                rate *= percent / 100.0;   // convert percent to ratio
            }
        }

        setEtForUnit(step, rate);
        return 0;
    }

    /**
     * Returns the number of errors found.
     */

    @Override
    public int getItemCount() {
        // Returns the number of errors posted. Each error adds one, and a found pattern also adds
        // the count from its validate call.
        int count = 0;
        Object[] projectArgs = new Object[1];
        projectArgs[0] = getName3();
        // check the value range
        UncertaintyParameter parameter = getParameter();
        ParameterValue rate = parameter.getValue();
        // An undefined rate counts once and skips the range check, so the rate checks add at most
        // one error.
        if (!rate.isDefined()) {
            postMessage(23050, projectArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++count;
        }
        else if (rate.checkRange() != 0) {
            postMessage(23051, projectArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++count;
        }
        // check the pattern to be sure it is valid
        if (this.patternName != null && this.patternName.length() > 0) {
            // The pattern checks run only when a name is set. A name with no source counts one
            // error and skips data validation.
            if (DataStore.find(this.patternName, DataType.PERCENT_PATTERN) == null) {
                Object[] dataArgs = new Object[2];
                dataArgs[0] = this.patternName;
                dataArgs[1] = getName3();
                postMessage(23052, dataArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++count;
            }
            else {
                AnnualPattern units = DataStore.find(this.patternName, DataType.PERCENT_PATTERN);
                int pos = 0;
                if (units != null) {
                    count = count + units.validate();
                    HecTimeArray times = new HecTimeArray();
                    HecDoubleArray contents = new HecDoubleArray();
                    units.getData(times, contents);
                    pos = contents.lastDefined();
                }
                // A lastDefined result below 1, or a source that was not found on the second
                // lookup, adds error 23053.
                if (pos < 1) {
                    Object[] dataArgs = new Object[2];
                    dataArgs[0] = this.patternName;
                    dataArgs[1] = getName3();
                    postMessage(23053, dataArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++count;
                }
            }
        }
        return count;
    }
    
    

    /**
     * Prepares to start a computation process.
     */

    @Override
    public void resetTimeSeries() {
        super.resetTimeSeries();
        // The rate is read before the pattern lookup, so it is already set if the lookup throws.
        this.ratePerDay = getRateTable().getHecValue().value();
        if (this.patternName != null && this.patternName.length() > 0) {
            this.pattern = DataStore.find(this.patternName, DataType.PERCENT_PATTERN);
            if (this.pattern == null) {
                Object[] projectArgs = new Object[2];
                projectArgs[0] = this.patternName;
                projectArgs[1] = getName3();
                postMessage(23052, projectArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                // The error is posted to the display list and then raised as an exception, which
                // stops preparation of the run.
                throw new ModelException(SimulationMessageProcessor.getMessage(23052, projectArgs));
            }
        }
        else {
            this.pattern = null;
        }
        // Reset on every successful preparation, so each run can warn again.
        this.warningIssued = false;
    }
    
    
    /**
     * Computes any final information at the end of the computation process.
     */

    @Override
    public void finalizeUnit(TimeStep step) {
        /* no implementation */
    }

    /**
     * Sets and/or checks values in a table against target criteria.
     * @param parameter The parameter to be checked.
     * @param criteria The target criteria.
     * @return Non-zero if the value is acceptable.
     */

    @Override
    public int checkValue(Parameter<?> parameter, HecDouble criteria) {
        int count = super.checkValue(parameter, criteria);
        // Parameters of other type classes get only the superclass count.
        if (parameter.getType() instanceof EtParameterType parameterType) {
            switch (parameterType) {
            case CONSTANT_RATE:
                countByValue(criteria);
                ++count;
                break;
            default:
                // UNDEFINED, the only other constant, is rejected here. onItemChanged ignores it
                // instead.
                throw new IllegalArgumentException("parameter type = " + parameterType);
            }
        }
        return count;
    }

    /**
     * Gets any listeners associated with this Evapotranspiration model.
     *
     * @return A list of subscribers
     */

    private List<AnnualEtListener> getRateComponents() {
        List<AnnualEtListener> list = new ArrayList<>();

        // Only listeners that are RateComponents get rate and pattern updates.
        for (MetListener l1 : getListeners()) {
            if (l1 instanceof AnnualEtListener) {
                list.add((AnnualEtListener) l1);
            }
        }

        return list;
    }

    /**
     * Propagates values for one parameter to dependent elements.
     *
     * @param item
     *            The changed parameter.
     */

    @Override
    protected void onItemChanged(Parameter<?> item) {
        // Assumes the item holds a ParameterValue and an EtParameterType. Any other content throws
        // ClassCastException on the cast.
        ParameterValue value = new ParameterValue((ParameterValue) item.getData());
        EtParameterType parameterType = (EtParameterType) item.getType();
        for (AnnualEtListener rateComponent : getRateComponents()) {
            switch (parameterType) {
            case CONSTANT_RATE:
                rateComponent.setRate(value);
                break;
            default:
                // do nothing.
            }
        }

        // Dependents are refreshed once after all components are updated, even when there are
        // none.
        this.refreshDependents();
    }

    /**
     * Propagates the pattern name change to dependent elements.
     *
     * @param patternName
     *            The name of the pattern.
     */

    private void propagatePattern(String patternName) {
        // Dependents are refreshed before the name reaches the rate components.
        this.refreshDependents();
        for (AnnualEtListener rateComponent : getRateComponents()) {
            rateComponent.setPatternName(patternName);
        }
    }

}
