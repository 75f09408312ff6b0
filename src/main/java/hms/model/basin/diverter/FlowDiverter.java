/*
 * Diverts a constant flow from a diversion's inflow, scaled through the year by an optional
 * percent pattern. Configuration arrives through readProperties or the setters. The setters
 * compare against the current value under the inherited lock and notify only after releasing it,
 * first propagating the basin's flow method and then calling any FlowDiverterListener. The pattern
 * is looked up by name in the data store, linked through a DiverterTableListener, and cached in a
 * field that reset and dispose clear. reset must run before routeFlowState, since it copies the
 * constant's internal value into the field that routing reads.
 */
package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterKind;
import hms.ParameterValue;
import hms.model.ModelException;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.AnnualPattern;
import hms.model.data.DataStore;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public class FlowDiverter extends FlowDiversionMethod {

    /**
     * Constant flow as entered, with its units and precision; getConstantFlow hands out copies of
     * it.
     */
    private final ParameterValue constantFlow;
    /**
     * Internal value of the constant, captured by reset. Routing reads this field, not
     * constantFlow, so an edit takes effect only after the next reset.
     */
    private double constantFlowValue;
    /**
     * Name of the percent pattern; empty means no pattern, and routing then uses 100 percent.
     */
    private String patternName;
    /**
     * Cached result of getPattern; null means the name has not been resolved yet.
     */
    private AnnualPattern pattern;
    /**
     * Link to the named pattern while it is found in the data store; null when no name is set or
     * the name was not found.
     */
    private DiverterTableListener patternLink;

    public FlowDiverter(Diversion owner) {
        super(owner);

        int precision = owner.getPrecision();
        constantFlow = new ParameterValue(ParameterKind.FLOW, precision);
        // The constant is read in the model's units; the diversion routes it in SI units.
        constantFlow.setUnitSystem(owner.getUnitSystem());
        patternName = "";
        pattern = null;
        patternLink = null;
    }

    /**
     * Copies the constant and the pattern name. The cached pattern and constantFlowValue start
     * empty and are filled by later getPattern and reset calls. When a name is set, the link is
     * made to the source's pattern, and the source's getPattern throws ModelException if that name
     * cannot be resolved.
     */
    public FlowDiverter(FlowDiverter source, Diversion owner) {
        super(source, owner);

        constantFlow = new ParameterValue(source.constantFlow);
        patternName = source.patternName;
        pattern = null;
        patternLink = null;

        if (patternName != null && patternName.length() > 0) {
            AnnualPattern sourcePattern = source.getPattern();
            if (sourcePattern != null) {
                patternLink = new DiverterTableListener(this, sourcePattern);
            }
        }
    }

    @Override
    public void dispose() {
        // Releases the pattern link before the superclass disposes of its own state.
        if (patternLink != null) {
            patternLink.dispose();
            patternLink = null;
        }
        pattern = null;

        super.dispose();
    }

    @Override
    public synchronized void copyFrom(FlowDiversionMethod source) {
        super.copyFrom(source);

        // Only a FlowDiverter carries a constant and a pattern; other sources contribute just the
        // superclass part. Copying goes through the setters, so listeners hear of each real
        // change.
        if (source instanceof FlowDiverter) {
            FlowDiverter flowSource = (FlowDiverter) source;
            setConstantFlow(flowSource.getConstantFlow().getValue());
            setPatternName(flowSource.getPatternName());
        }
    }

    @Override
    public void onRunEvent(DataChangeSet evt) {
        super.onRunEvent(evt);

        // Records the pattern as data this run depends on. A resolved pattern is attached to the
        // change. When the pattern cannot be found, the change still carries the name, and the
        // ModelException from getPattern is absorbed here so the run event completes.
        if (patternName != null && patternName.length() > 0) {
            DataChange change;
            try {
                AnnualPattern ds = getPattern();
                if (ds != null) {
                    change = new DataChange(evt, patternName, DataType.PERCENT_PATTERN, ds);
                } else {
                    change = new DataChange(evt, patternName, DataType.PERCENT_PATTERN);
                }
            } catch (ModelException e) {
                change = new DataChange(evt, patternName, DataType.PERCENT_PATTERN);
            }
            evt.addChange(change);
        }
    }

    @Override
    public synchronized void setPrecision(int numiter) {
        super.setPrecision(numiter);
        constantFlow.setPrecision(numiter);
    }

    public ParameterValue getConstantFlow() {
        lock.lock();
        try {
            // Returns a copy, so callers cannot alter the stored value without going through a
            // setter.
            return new ParameterValue(constantFlow);
        } finally {
            lock.unlock();
        }
    }

    public int setConstantFlow(String source) {
        boolean doNotify = false;
        lock.lock();
        try {
            // Text that is unchanged, ignoring case, returns 0 with no notification.
            if (constantFlow.toString().equalsIgnoreCase(source)) {
                return 0;
            }
            // Set before the parse, so listeners are notified even when setValue reports errors.
            doNotify = true;
            int precision = DataStore.getInstance().getPrecision();
            return constantFlow.setValue(source, precision);
        } finally {
            // Notification follows the unlock, so listener code runs without this diverter's lock
            // held.
            lock.unlock();
            if (doNotify) {
                notifyConstantChanged();
            }
        }
    }

    public int setConstantFlow(HecDouble source) {
        boolean doNotify = false;
        lock.lock();
        try {
            // Same flow as the text setter, but compares values through StringUtil.isSameValue and
            // keeps the parameter's own precision.
            if (StringUtil.isSameValue(constantFlow, source)) {
                return 0;
            }
            doNotify = true;
            return constantFlow.setValue(source);
        } finally {
            lock.unlock();
            if (doNotify) {
                notifyConstantChanged();
            }
        }
    }

    public String getPatternName() {
        lock.lock();
        try {
            return patternName;
        } finally {
            lock.unlock();
        }
    }

    public void setPatternName(String patternName) {
        boolean doNotify = false;
        lock.lock();
        try {
            // A null on either side counts as a change. Otherwise the data-path comparator
            // decides, so names it treats as equal cause no relink and no notification.
            if (this.patternName == null
                    || patternName == null
                    || DataPaths.getNameComparator().compare(this.patternName, patternName)
                    != 0) {
                this.patternName = patternName;

                // The old link is dropped before the new name is resolved, so at most one link
                // exists at a time.
                if (patternLink != null) {
                    patternLink.dispose();
                    patternLink = null;
                }

                if (this.patternName != null
                        && this.patternName.length() > 0) {
                    // A name that is not in the data store leaves patternLink null; getPattern
                    // then falls back to a fresh store lookup.
                    AnnualPattern ds = DataStore.find(this.patternName, DataType.PERCENT_PATTERN);
                    if (ds != null) {
                        patternLink = new DiverterTableListener(this, ds);
                    }
                }
                doNotify = true;
            }
        } finally {
            lock.unlock();
            if (doNotify) {
                notifyPatternChanged();
            }
        }
    }

    @Override
    public int validate() {
        // Starts from the superclass count and adds one per problem found below; each problem also
        // posts a message to the display list.
        int errors = super.validate();

        Object[] args = new Object[1];
        args[0] = getBasin().getName();

        // An undefined constant and an invalid one are reported under different message keys, and
        // at most one of the two is reported per call.
        ParameterValue constant = getConstantFlow();
        if (!constant.isDefined()) {
            postError(44875, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        } else if (constant.validate() != 0) {
            postError(44876, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        }

        String pattern_name = getPatternName();
        if (pattern_name != null && !pattern_name.isEmpty()) {
            AnnualPattern source;
            try {
                source = getPattern();
            } catch (ModelException e) {
                // getPattern has posted 44877 for the missing pattern already.
                return errors + 1;
            }
            if (source == null) {
                Object[] iargs = new Object[3];
                iargs[0] = pattern_name;
                iargs[1] = getBasin().getName();
                iargs[2] = getBasin().getBasinModel().name();
                postError(44877, iargs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            } else {
                errors += source.validate();

                HecTimeArray times = new HecTimeArray();
                HecDoubleArray value_values = new HecDoubleArray();

                // Loads the pattern's times and values; a last defined index below 1 is reported
                // as a pattern without data.
                source.getData(times, value_values);
                int count = value_values.lastDefined();
                if (count < 1) {
                    Object[] iargs = new Object[2];
                    iargs[0] = pattern_name;
                    iargs[1] = getBasin().getName();
                    postError(44878, iargs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errors++;
                }
            }
        }

        return errors;
    }

    // Resolves the pattern lazily, first through the table listener, then from the data store.
    private AnnualPattern getPattern() {
        // Resolves only while nothing is cached and a name is set. After a success, every call
        // returns the cached object until reset or dispose clears it.
        if (pattern == null && patternName != null && patternName.length() > 0) {
            try {
                // With no link, dereferencing the null patternLink throws NullPointerException,
                // which sends the lookup to the data store by name.
                pattern = (AnnualPattern)patternLink.getSource();
            } catch (NullPointerException e) {
                pattern = DataStore.find(patternName, DataType.PERCENT_PATTERN);
            }

            // A name that resolves to nothing posts an error against the basin and throws, so
            // callers either catch ModelException or stop.
            if (pattern == null) {
                Object[] args = new Object[3];
                args[0] = patternName;
                args[1] = getBasin().getName();
                args[2] = getBasin().getBasinModel().name();
                getBasin().postMessage(44877, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException(ErrorProcessor.getMessage(42177, args));
            }
        }

        return pattern;
    }

    @Override
    public synchronized void printSummary(PrintWriter writer) {
        super.printSummary(writer);

        // An undefined constant still prints its label, which keeps the summary layout fixed.
        if (constantFlow.isDefined()) {
            writer.println("     Constant Flow: " + constantFlow.format(2));
        } else {
            writer.println("     Constant Flow:");
        }

        if (patternName != null && patternName.length() > 0) {
            writer.println("     Pattern Name: " + patternName);
        }

        writer.println("     End Flow Diverter:");
    }

    @Override
    public void readProperties(List<ParameterLine> properties) {
        super.readProperties(properties);

        ParameterValue value = new ParameterValue();

        Iterator<ParameterLine> iter = properties.iterator();
        while (iter.hasNext()) {
            ParameterLine line = iter.next();
            // Lines already consumed by another reader are skipped, and each line handled here is
            // marked done.
            if (!line.done) {
                if (line.key.equalsIgnoreCase("ConstantFlow")) {
                    line.done = true;
                    // Parsed with precision 2 into a scratch value, then stored through the
                    // setter, which notifies listeners.
                    value.setValue(line.value, 2);
                    setConstantFlow(value.getValue());
                } else if (line.key.equalsIgnoreCase("PatternName")) {
                    // Assigned directly, so no pattern link is made and no listener is told;
                    // getPattern resolves the name from the data store later.
                    patternName = line.value;
                    line.done = true;
                } else if (line.key.equalsIgnoreCase("EndFlowDiverter") || line.key.equalsIgnoreCase("EndDiverter")) {
                    // Either end marker is consumed and stops the scan; lines after it are left
                    // for other readers.
                    line.done = true;
                    break;
                }
            }
        }
    }

    @Override
    public void routeFlowState(TimeStep timeStep) {
        double input = getParams().getValue(timeStep);
        // -Float.MAX_VALUE marks a missing flow value
        if (input == -Float.MAX_VALUE) {
            // If the basin model allows missing flow, a warning is posted and the step is routed
            // as zero inflow. Otherwise an error is posted and a ModelException ends the run.
            if (getBasin().getBasinModel().isMissingFlowAllowed()) {
                Object[] args = new Object[2];
                args[0] = getBasin().getName();
                args[1] = timeStep.getTimeString();
                ErrorProcessor.notifyError(44881, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                input = 0d;
            } else {
                Object[] args = new Object[2];
                args[0] = getBasin().getName();
                args[1] = timeStep.getTimeString();
                ErrorProcessor.notifyError(44880, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException(ErrorProcessor.getMessage(44880, args));
            }
        }

        // With no pattern, the full constant is diverted. Example: a constantFlowValue of 20 and a
        // pattern value of 50 for this step give 50 / 100 * 20 = 10 passed to applyDiversion.
        // getPattern can throw ModelException when a name is set but not found.
        double target = 100d;
        if (getPattern() != null) {
            target = interpolate(getPattern(), timeStep, 100d);
        }

        applyDiversion(input, (target / 100d) * constantFlowValue);
    }

    @Override
    public int applyTable(String oldName, String newName, DataType recordType) {
        int changes = super.applyTable(oldName, newName, recordType);

        // When the renamed percent pattern matches the current name under the data-path
        // comparator, setPatternName relinks to the new name and the change is counted.
        if (recordType.equals(DataType.PERCENT_PATTERN) && DataPaths.getNameComparator().equals(oldName, getPatternName())) {
            setPatternName(newName);
            ++changes;
        }

        return changes;
    }

    @Override
    public int applyTable(String name, DataType recordType) {
        int changes = super.applyTable(name, recordType);

        // Removing the current percent pattern clears the name to empty, which drops the link and
        // notifies listeners.
        if (recordType.equals(DataType.PERCENT_PATTERN) && DataPaths.getNameComparator().equals(name, getPatternName())) {
            setPatternName("");
            ++changes;
        }

        return changes;
    }

    private double interpolate(AnnualPattern source, TimeStep timeStep, double defaultValue) {
        // Null falls back to the default; otherwise the pattern's value for the step is read with
        // the argument 2.
        if (source == null) {
            return defaultValue;
        } else {
            return source.getValue(timeStep, 2);
        }
    }

    @Override
    public DiversionType getMethodType() {
        return DiversionType.CONSTANT;
    }

    @Override
    public void reset() {
        super.reset();

        // Captures the constant's internal value for routing and clears the cached pattern, so the
        // next getPattern resolves the name again.
        constantFlowValue = getConstantFlow().getInternalValue().value();
        pattern = null;
    }

    @Override
    public void routeFlow(TimeStep timeStep, boolean isMainSim) {
        // The warning is posted only in a main simulation whose configured method differs from
        // CONSTANT; this method routes nothing itself.
        if (isMainSim && getMethod() != getMethodType()) {
            Object[] args = new Object[2];
            args[0] = getMethod().getDisplayName();
            args[1] = getBasin().getName();
            postError(44880, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
    }

    @Override
    public int readProperties(String methodName, List<ParameterLine> properties) {
        // Unknown method names map to UNSPECIFIED through DiversionType.fromName.
        setMethod(DiversionType.fromName(methodName));

        // When the method is CONSTANT, the block is skipped to its end marker and marked ended;
        // otherwise readEndProperties handles the lines. Both paths return 0.
        if (getMethod().equals(getMethodType())) {
            Iterator<ParameterLine> iter = properties.iterator();
            while (iter.hasNext()) {
                ParameterLine line = iter.next();
                if (!line.done && (line.key.equalsIgnoreCase("EndFlowDiverter") || line.key.equalsIgnoreCase("EndDiverter"))) {
                    line.done = true;
                    break;
                }
            }

            setEnded(true);
            return 0;
        } else {
            readEndProperties(properties);
            return 0;
        }
    }

    @Override
    public int printDescription(PrintWriter writer) {
        super.printDescription(writer);
        writer.println("  End Flow Diverter:");
        return 0;
    }

    private void notifyPatternChanged() {
        // Propagation comes first, then every FlowDiverterListener receives the current name.
        getBasin().propagateFlowMethod();
        getListeners().stream()
                .filter(FlowDiverterListener.class::isInstance)
                .map(FlowDiverterListener.class::cast)
                .forEach(l -> l.onPatternChanged(patternName));
    }

    @Override
    protected void onChanged(Parameter<?> parameter) {
        // Forwards parameter changes to the superclass notifyChange.
        super.notifyChange(parameter);
    }

    private void notifyConstantChanged() {
        getBasin().propagateFlowMethod();
        getListeners().stream()
                .filter(FlowDiverterListener.class::isInstance)
                .map(FlowDiverterListener.class::cast)
                .forEach(l -> l.onConstantFlowChanged(constantFlow.getValue()));
    }
}
