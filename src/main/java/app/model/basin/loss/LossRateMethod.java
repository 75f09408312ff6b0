package app.model.basin.loss;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterLimits;
import hms.ParameterValue;
import hms.model.BuiltElement;
import hms.model.ModelOption;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.SpatialElement;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.SubbasinCell;
import hms.model.basin.BasinRate;
import hms.model.basin.ParameterMap;
import hms.model.basin.PropertyContainer;
import hms.model.basin.SourceType;
import hms.model.basin.loss.LossParameter;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.source.SourceRegistry;
import hms.model.basin.source.UnitConverters;
import hms.model.basin.source.UnitConvertersBuilder;
import hms.model.data.DataStore;
import hms.model.data.DataUnits;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.database.DatabaseLocation;
import hms.sample.SampleSchema;
import hms.util.BasinModelReader;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;

/**
 * The loss rate method of a subbasin: its parameters, the records it reads from and writes to the
 * basin file, and its compute. Each step the subbasin hands it the step's precipitation depth and
 * takes back the excess; the impervious share of the subbasin passes all precipitation on, and the
 * pervious share loses what the method's own equations take ({@link #computePerviousExcess}).
 * Depths are in millimetres and rates in millimetres per hour.
 * <p>
 * The methods of the package grew several names for the same step of the life of a method (read,
 * write, copy, notify); each is kept here so every method keeps its own vocabulary.
 */
public abstract class LossRateMethod implements AccountState, ParameterOwner<LossRateMethod> {

    /** The template of the percent impervious parameter, from 0 to 100 percent. */
    private static final UncertaintyParameter PERCENT_IMPERVIOUS_TEMPLATE = new UncertaintyParameter(
            LossParameter.PERCENT_IMPERVIOUS, new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));

    /** The subbasin the method belongs to; the same object under each name the methods use. */
    protected Subbasin context;
    /** The subbasin the method belongs to. */
    protected Subbasin owner;
    /** The subbasin the method belongs to. */
    protected Subbasin element;

    /** The share of the subbasin, in percent, that loses nothing. */
    protected UncertaintyParameter percentImpervious;

    /** Guards the parameters; one lock under each name the methods use. */
    protected final ReentrantLock stateLock = new ReentrantLock();
    /** Guards the parameters. */
    protected final ReentrantLock parameterLock = stateLock;

    /** The listeners told of changes; one list under each name the methods use. */
    protected final List<Object> listeners = new ArrayList<>();
    /** The listeners told of changes. */
    protected final List<Object> listenerList = listeners;
    /** The listeners told of changes. */
    protected final List<Object> modelListeners = listeners;

    /** Sums the rates of a step over the computational parts, when the method keeps one. */
    protected AccumulatorBase accumulator;

    /** The depth accumulated in the current step. */
    protected double accumulated;
    /** The depth infiltrated by the last call of the method's compute. */
    protected double infiltrated;
    /** The rate total of the current step. */
    protected double totalRate;
    /** The loss of the last step, in millimetres. */
    protected double rate;
    /** The rate of the current step. */
    protected double stepRate;
    /** The loss accumulated since the compute started, in millimetres. */
    protected double volume;

    private LossMethod activeMethod = LossMethod.UNSPECIFIED_LOSS_RATE;
    private boolean active;
    private boolean ready;
    private boolean enabled = true;
    private boolean computeCopy;
    private boolean gridded;
    private boolean accumulatedLossEnabled;
    private boolean modified;
    private int ordinal;
    private double excess;
    private ManagedTimeSeries outputSeries;
    private ManagedTimeSeries percolationSeries;
    private ManagedTimeSeries volumeSeries;

    /** Where the values of each gridded parameter come from; empty for a method without grids. */
    private final Map<ModelOption, SourceType> sourceTypes = new LinkedHashMap<>();
    /** The name of the grid of each gridded parameter. */
    private final Map<ModelOption, String> gridNames = new LinkedHashMap<>();
    /** The values of the gridded parameters at each cell, sampled when the cells are set up. */
    private final Map<ModelOption, double[]> cellValues = new HashMap<>();
    /** The store of the gridded values, made when first needed. */
    private SourceRegistry registry;
    /** The loss rates of the cells a compute runs on, one for each cell; empty for a lumped compute. */
    private final List<LossRate> cellRates = new ArrayList<>();
    /** The cells the loss rates compute for. */
    private final List<SubbasinCell> cellParts = new ArrayList<>();
    /** The index of the cell whose values are read while the loss rates of the cells are set up. */
    protected int sampleCell;

    /**
     * @param subbasin the subbasin the method belongs to, or null for a template
     */
    public LossRateMethod(Subbasin subbasin) {
        context = subbasin;
        owner = subbasin;
        element = subbasin;
        percentImpervious = imperviousTemplate(getLossMethod());
        percentImpervious.setHecDouble(new HecDouble(0.0, -1));
    }

    /**
     * Makes the percent impervious of a method under the method's own name, so that an analysis
     * that samples it writes the method and reads the parameter back from it.
     *
     * @param method the loss method
     * @return a new percent impervious; the common one for a method that names none of its own
     */
    public static UncertaintyParameter imperviousTemplate(LossMethod method) {
        ModelOption option = switch (method) {
            case DEFICIT_CONSTANT -> LossParameter.DEFICIT_IMPERVIOUS;
            case INITIAL_CONSTANT -> LossParameter.INITIAL_CONSTANT_IMPERVIOUS;
            case SCS_LOSS -> LossParameter.SCS_IMPERVIOUS;
            case SMITH_PARLANGE -> LossParameter.SMITH_PARLANGE_IMPERVIOUS;
            case SOIL_MOISTURE_ACCOUNT -> SmaParameter.PERCENT_IMPERVIOUS;
            case LAYERED_GREEN_AMPT -> LayeredGreenAmptParameter.PERCENT_IMPERVIOUS;
            default -> LossParameter.PERCENT_IMPERVIOUS;
        };
        return new UncertaintyParameter(option, PERCENT_IMPERVIOUS_TEMPLATE.getValue());
    }

    /**
     * Copies a method into a subbasin; the method's own parameters are copied by the subclass.
     *
     * @param source the method to copy
     * @param subbasin the subbasin of the copy
     */
    public LossRateMethod(LossRateMethod source, Subbasin subbasin) {
        this(subbasin);
        percentImpervious = new UncertaintyParameter(source.percentImpervious);
        activeMethod = source.activeMethod;
        enabled = source.enabled;
        ordinal = source.ordinal;
    }

    /**
     * Makes the method element of a kind for a subbasin.
     *
     * @param method the kind of loss method
     * @param subbasin the subbasin
     * @return the element, or null for a kind with no element
     */
    public static LossRateMethod create(LossMethod method, Subbasin subbasin) {
        return switch (method) {
            case DEFICIT_CONSTANT -> new DeficitConstantMethod(subbasin);
            case EXPONENTIAL -> new ExponentialLoss(subbasin);
            case GREEN_AMPT -> new GreenAmptMethod(subbasin);
            case INITIAL_CONSTANT -> new hms.model.basin.loss.ConstantRateModel(subbasin);
            case LINEAR_DEFICIT_CONSTANT -> new LinearDeficitConstant(subbasin);
            case SCS_LOSS -> new ScsMethod(subbasin);
            case SMITH_PARLANGE -> new hms.model.basin.loss.SmithParlangeLoss(subbasin);
            case LOSS_RATE_NONE -> new NoLossMethod(subbasin);
            case LAYERED_GREEN_AMPT -> new LayeredGreenAmptMethod(subbasin);
            case SOIL_MOISTURE_ACCOUNT -> new SoilMoistureAccount(subbasin);
            case GRIDDED_DEFICIT_CONSTANT -> new GriddedDeficitConstantMethod(subbasin);
            case GRIDDED_GREEN_AMPT -> new hms.model.basin.loss.GriddedGreenAmptLoss(subbasin);
            case GRIDDED_SCS_LOSS -> new hms.model.basin.loss.GriddedScsLoss(subbasin);
            case GRIDDED_SOIL_MOISTURE_ACCOUNT -> new GriddedSoilMoistureAccount(subbasin);
            default -> null;
        };
    }

    // ------------------------------------------------------------------ kind and owner

    /**
     * @return the kind of the method; each method reports its own
     */
    public LossMethod getLossMethod() {
        return LossMethod.UNSPECIFIED_LOSS_RATE;
    }

    /**
     * @return the kind of the method; see getLossMethod
     */
    public LossMethod getMethodType() {
        return getLossMethod();
    }

    /**
     * @param method the method whose state a file or a previous run holds
     */
    public void setLossMethod(LossMethod method) {
        activeMethod = method;
    }

    /**
     * @return the method whose state a file or a previous run holds
     */
    public LossMethod getActiveLossMethod() {
        return activeMethod == LossMethod.UNSPECIFIED_LOSS_RATE ? getMethodType() : activeMethod;
    }

    /**
     * @return the method whose state a file or a previous run holds
     */
    public LossMethod getActiveMethod() {
        return getActiveLossMethod();
    }

    /** @return the subbasin of the method */
    public Subbasin getBasin() { return context; }
    /** @return the subbasin of the method */
    public Subbasin getSubbasin() { return context; }
    /** @return the subbasin of the method */
    public Subbasin getElement() { return context; }
    /** @return the subbasin of the method */
    public Subbasin getParentElement() { return context; }

    /**
     * @return a number that tells the subbasin of the method from others
     */
    public int getBasinId() {
        return System.identityHashCode(context);
    }

    /**
     * @return the index of the repeated part the method stands for, 0 for the first loss method
     */
    public int getOrdinal() {
        return ordinal;
    }

    // ------------------------------------------------------------------ flags

    /** @param flag true when the method is the one the compute uses */
    public void setActive(boolean flag) { active = flag; }
    /** @return true when the method is the one the compute uses */
    public boolean isActive() { return active; }
    /** @param flag true when state read from a file is applied at the start of the compute */
    public void setReady(boolean flag) { ready = flag; }
    /** @return true when state read from a file is applied at the start of the compute */
    public boolean isReady() { return ready; }
    /** @param flag false while a parameter of the method is sampled */
    public void setEnabled(boolean flag) { enabled = flag; }
    /** @return false while a parameter of the method is sampled */
    public boolean isEnabled() { return enabled; }
    /** @param flag true for the copy a compute works on */
    public void setComputeCopy(boolean flag) { computeCopy = flag; }
    /** @return true for the copy a compute works on */
    public boolean isComputeCopy() { return computeCopy; }
    /** @param flag true when the values were sampled from grids */
    public void setGridded(boolean flag) { gridded = flag; }
    /** @return true when the values were sampled from grids */
    public boolean isGridded() { return gridded; }
    /** @param flag true when the accumulated loss of a previous run starts the compute */
    public void setAccumulatedLossEnabled(boolean flag) { accumulatedLossEnabled = flag; }
    /** @return true when state from a previous run starts the compute */
    public boolean isInitialConditionSet() { return accumulatedLossEnabled; }
    /** @return true when ponded state is carried from a previous run */
    public boolean isPondingEnabled() { return ready; }
    /** @return true when the method has default parameters to fill in */
    public boolean hasDefaults() { return false; }

    // ------------------------------------------------------------------ percent impervious

    /** @return a copy of the percent impervious value */
    public ParameterValue getPercentImpervious() {
        return new ParameterValue(percentImpervious.getValue());
    }

    /** @return a copy of the percent impervious value */
    public ParameterValue copyPercentImpervious() {
        return getPercentImpervious();
    }

    /** @return the percent impervious parameter */
    public UncertaintyParameter getCommonParameter() {
        return percentImpervious;
    }

    /**
     * @param value the percent impervious
     * @return 0, or the status of the value
     */
    public int setPercentImpervious(HecDouble value) {
        return assignParameterValue(percentImpervious, value);
    }

    /**
     * @param text the percent impervious as text
     * @return 0, or -3 for text that is not a number
     */
    public int setPercentImpervious(String text) {
        return assignParameterString(percentImpervious, text);
    }

    /**
     * @param value the percent impervious
     */
    public void setPercentImpervious(double value) {
        percentImpervious.setHecDouble(new HecDouble(value, -1));
    }

    /** @return the range of the percent impervious, with its value */
    public ParameterValue getPercentImperviousRange() {
        return getPercentImpervious();
    }

    /**
     * @return the impervious share of the subbasin, from 0 to 1
     */
    protected double getImperviousFraction() {
        ParameterValue value = percentImpervious.getValue();
        if (!value.isDefined()) {
            return 0.0;
        }
        return Math.max(0.0, Math.min(100.0, value.getSiValue().value())) / 100.0;
    }

    // ------------------------------------------------------------------ parameter values

    /**
     * Sets a parameter of the method and tells the listeners when it changed.
     *
     * @param parameter a parameter of this method
     * @param value the new value
     * @return 0, or the status of the value
     */
    public int assignParameterValue(UncertaintyParameter parameter, HecDouble value) {
        boolean changed = false;
        int status;
        stateLock.lock();
        try {
            HecDouble current = parameter.getValue().getHecDouble();
            if (current.equals(value) && current.precision() == value.precision()) {
                return 0;
            }
            status = parameter.setHecDouble(value);
            changed = true;
        } finally {
            stateLock.unlock();
            if (changed) {
                onParameterChanged(parameter);
            }
        }
        return status;
    }

    /**
     * Sets a parameter of the method from text and tells the listeners when it changed.
     *
     * @param parameter a parameter of this method
     * @param text the value as text
     * @return 0, or -3 for text that is not a number
     */
    public int assignParameterString(Parameter<?> parameter, String text) {
        boolean changed;
        stateLock.lock();
        try {
            changed = parameter.setFromString(text);
        } catch (NumberFormatException e) {
            return -3;
        } finally {
            stateLock.unlock();
        }
        if (changed) {
            onParameterChanged(parameter);
        }
        return 0;
    }

    /** Same as {@link #assignParameterValue}. @return 0, or the status of the value */
    public int setParameter(UncertaintyParameter parameter, HecDouble value) {
        return assignParameterValue(parameter, value);
    }

    /** Same as {@link #assignParameterString}. @return 0, or -3 for text that is not a number */
    public int setParameterText(Parameter<?> parameter, String text) {
        return assignParameterString(parameter, text);
    }

    /**
     * Sets a parameter of the method. A method may instead set its parameter of the same type.
     *
     * @param parameter a parameter of this method
     * @param value the new value
     * @return the number of values set
     */
    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        if (parameter instanceof UncertaintyParameter p) {
            assignParameterValue(p, value);
            return 1;
        }
        return 0;
    }

    /**
     * Sets the parameter of this method whose type is the parameter's. A scale factor goes to the
     * method's own setParameterValue, which keeps it apart from the value it scales.
     *
     * @param parameter a parameter of the method's kind
     * @param value the new value
     * @return the number of values set
     */
    public int applyParameter(Parameter<?> parameter, HecDouble value) {
        for (Parameter<?> own : getAllParameters()) {
            if (own.getType() == parameter.getType() && own instanceof UncertaintyParameter p) {
                assignParameterValue(p, value);
                return 1;
            }
        }
        for (UncertaintyParameter factor : getFactorParameters()) {
            if (factor.getType() == parameter.getType()) {
                return setParameterValue(parameter, value);
            }
        }
        return 0;
    }

    /**
     * @param parameter a parameter of the method's kind
     * @return a copy of the value of this method's parameter of that type, or an empty value
     */
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        for (Parameter<?> own : getAllParameters()) {
            if (own.getType() == parameter.getType() && own instanceof UncertaintyParameter p) {
                return new ParameterValue(p.getValue());
            }
        }
        return new ParameterValue();
    }

    /** @return the value of a parameter with its range; see getParameterValue */
    public ParameterValue getParameterRange(Parameter<?> parameter) {
        return getParameterValue(parameter);
    }

    /**
     * @param parameter a parameter of an uncertainty analysis
     * @return this method when it holds a parameter of that type, else null
     */
    public ParameterOwner findOwner(UncertaintyParameter parameter) {
        for (Parameter<?> own : getAllParameters()) {
            if (own.getType() == parameter.getType()) {
                return this;
            }
        }
        return null;
    }

    /** @return null: a loss method is its own parameter group */
    public ParameterOwner createParameterGroup(UncertaintyParameter parameter) {
        return null;
    }

    /**
     * @param parameter a parameter of the method
     * @return an editor of its value
     */
    public ParameterLimits createEditor(UncertaintyParameter parameter) {
        return new ParameterLimits(getParameterValue(parameter));
    }

    /** Same as {@link #createEditor}. @return an editor of the parameter's value */
    public ParameterLimits createParameterEditor(UncertaintyParameter parameter) {
        return createEditor(parameter);
    }

    // ------------------------------------------------------------------ parameter lists

    /** @return the parameters a user enters; the percent impervious only, unless a method has more */
    public List<UncertaintyParameter> getParameters() {
        List<UncertaintyParameter> result = new ArrayList<>();
        result.add(percentImpervious);
        return result;
    }

    /** @return the parameters of the method, see getParameters */
    public List<UncertaintyParameter> getUserParameters() { return getParameters(); }
    /** @return the parameters of the method, see getParameters */
    public List<UncertaintyParameter> getInputParameters() { return getParameters(); }
    /** @return the parameters of the method, see getParameters */
    public List<UncertaintyParameter> getDisplayParameters() { return getParameters(); }
    /** @return the parameters of the method, see getParameters */
    public List<UncertaintyParameter> getSampledParameters() { return getParameters(); }
    /** @return the parameters of the method, see getParameters */
    public List<UncertaintyParameter> getCalibrationParameters() { return getParameters(); }
    /** @return the parameters of the method, see getParameters */
    public List<UncertaintyParameter> getEditableParameters() { return getParameters(); }

    /** @return the parameters the method computes; none unless a method has some */
    public List<UncertaintyParameter> getOutputParameters() { return new ArrayList<>(); }

    /** @return every parameter of the method, the percent impervious with them */
    public List<Parameter<?>> getAllParameters() {
        List<Parameter<?>> result = new ArrayList<>(getParameters());
        if (!result.contains(percentImpervious)) {
            result.add(percentImpervious);
        }
        return result;
    }

    /** @return the parameters written to files, see getAllParameters */
    public List<Parameter<?>> getSerializableParameters() { return getAllParameters(); }
    /** @return the parameters of the method, see getAllParameters */
    public List<Parameter<?>> getParameterList() { return getAllParameters(); }

    /** @return the parameters whose values a run's state replaces; the percent impervious */
    public List<Parameter<?>> getStateParameters() {
        List<Parameter<?>> result = new ArrayList<>();
        result.add(percentImpervious);
        return result;
    }

    /** @return the scale factors of the method's parameters; none unless a method has some */
    public List<UncertaintyParameter> getScaleFactorParameters() { return new ArrayList<>(); }
    /** @return the scale factors of the method's parameters, see getScaleFactorParameters */
    public List<UncertaintyParameter> getFactorParameters() { return getScaleFactorParameters(); }

    // ------------------------------------------------------------------ helpers of the methods

    /**
     * @param parameter a parameter of the method
     * @return its value in SI units, or NaN when it has none
     */
    public static double valueOf(UncertaintyParameter parameter) {
        ParameterValue value = parameter.getValue();
        return value.isDefined() ? value.getSiValue().value() : Double.NaN;
    }

    /**
     * Makes a parameter of a method from its template, at the subbasin's precision and in its
     * model's units, the units its number is entered and read in.
     *
     * @param template the parameter's template
     * @param subbasin the subbasin, or null for the template's precision
     * @return the new parameter
     */
    public static UncertaintyParameter copyOf(UncertaintyParameter template, Subbasin subbasin) {
        UncertaintyParameter parameter = new UncertaintyParameter(template);
        if (subbasin != null) {
            parameter.setPrecision(subbasin.getPrecision());
            parameter.getValue().setUnitSystem(subbasin.getUnitSystem());
        }
        return parameter;
    }

    /**
     * Finds a method's parameter by name among its templates.
     *
     * @param templates the method's templates
     * @param name the parameter's name, ignoring case
     * @param precision the precision of the copy
     * @return a copy of the template
     * @throws IllegalArgumentException for an unknown name
     */
    public static Parameter<?> findParameter(List<UncertaintyParameter> templates, String name, int precision) {
        for (UncertaintyParameter template : templates) {
            if (template.getName().equalsIgnoreCase(name)) {
                return new UncertaintyParameter(template, precision);
            }
        }
        throw new IllegalArgumentException(name + " is not a valid parameter of the method");
    }

    /**
     * Reads the records whose keys are the names of the given parameters, blanks removed, and then
     * the common records.
     *
     * @param records the records of the block
     * @param parameters the method's parameters
     */
    protected void readParameterRecords(List<ParameterLine> records, List<UncertaintyParameter> parameters) {
        for (ParameterLine record : records) {
            if (record.done) {
                continue;
            }
            for (UncertaintyParameter parameter : parameters) {
                if (hms.util.StringUtil.removeBlanks(parameter.getName()).equalsIgnoreCase(record.key)) {
                    assignParameterValue(parameter, UncertaintyParameter.parseHecDouble(record.value));
                    record.done = true;
                    break;
                }
            }
            if (!record.done && BasinModelReader.isComponentKeyword(record.key)) {
                break;
            }
        }
        applyCommonRecords(records);
    }

    // ------------------------------------------------------------------ precision and sampling

    /** @param precision the number of decimal places shown */
    public synchronized void setPrecision(int precision) {
        percentImpervious.setPrecision(precision);
    }

    /** @param precision the number of decimal places shown, see setPrecision */
    public void setTimeSubdivision(int precision) {
        setPrecision(precision);
    }

    /** @param index the sample of an uncertainty analysis whose values the compute uses */
    public void setSampleIndex(int index) {
    }

    // ------------------------------------------------------------------ notification

    /**
     * Called after a parameter changed; marks the method changed and tells the subbasin.
     *
     * @param parameter the parameter
     */
    protected void onParameterChanged(Parameter<?> parameter) {
        notifyParameterChanged(parameter);
    }

    /**
     * Tells the subbasin that a parameter changed.
     *
     * @param parameter the parameter
     */
    protected void notifyParameterChanged(Parameter<?> parameter) {
        markChanged();
    }

    /**
     * Marks the method changed, as the base {@link #notifyParameterChanged} does; an override of
     * that calls this, so it must not call back into it. @param parameter the parameter
     */
    protected void fireParameterChanged(Parameter<?> parameter) {
        markChanged();
    }

    /** Called when a parameter is added to the method. @param parameter the parameter */
    protected void onParameterAdded(Parameter<?> parameter) {
    }

    /** Called when a parameter is removed from the method. @param parameter the parameter */
    protected void onParameterRemoved(Parameter<?> parameter) {
    }

    /** Called when a parameter's value is updated by a run. @param parameter the parameter */
    protected void onParameterUpdated(Parameter<?> parameter) {
    }

    /** Called when a parameter is reset. @param parameter the parameter */
    protected void onParameterReset(Parameter<?> parameter) {
    }

    /**
     * Called when a parameter of an uncertainty analysis is switched on or off.
     *
     * @param parameter the parameter
     * @param toggled true when it is sampled
     */
    public void onParameterToggled(UncertaintyParameter parameter, boolean toggled) {
        parameterToggled(parameter, toggled);
    }

    /** Same as {@link #onParameterToggled}. @param parameter the parameter @param toggled true when sampled */
    public void parameterToggled(UncertaintyParameter parameter, boolean toggled) {
    }

    /** Called when the sampled state of the initial loss changes. @param toggled true when sampled */
    protected void notifyInitialLossToggled(boolean toggled) {
        setEnabled(!toggled);
    }

    /** Marks the method and its subbasin changed. */
    public void markChanged() {
        modified = true;
        if (context != null) {
            context.setModified();
        }
    }

    /** Same as {@link #markChanged}. */
    public void notifyChange() {
        markChanged();
    }

    /** @return true after a change since the method was made */
    public boolean isModified() {
        return modified;
    }

    /** @param listener an object told of the method's changes */
    public void addListener(Object listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** @param listener an object no longer told */
    public void removeListener(Object listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    // ------------------------------------------------------------------ messages

    /**
     * Posts a message about the method under the subbasin's name.
     *
     * @param code the message number
     * @param args the message's arguments
     * @param level the severity
     * @param destination where the message goes
     */
    public void reportMessage(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        if (context != null) {
            context.postMessage(code, args, level, destination);
        } else {
            ErrorProcessor.notifyError(code, args, level, destination);
        }
    }

    /** Same as {@link #reportMessage}. */
    public void addMessage(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        reportMessage(code, args, level, destination);
    }

    // ------------------------------------------------------------------ lifecycle

    /** Makes the method ready for a compute; the parameters are read into the compute values. */
    public void initialize() {
    }

    /** Called before a compute to make the method's compute objects. */
    public void initComputation() {
    }

    /** Same as {@link #initComputation}: makes the accumulator. */
    public void createAccumulator() {
        initComputation();
    }

    /** @return the accumulator of the method, or null */
    public AccumulatorBase getAccumulator() {
        return accumulator;
    }

    /** Reads the parameters into the compute values, scale factors applied. */
    public void updateDerivedValues() {
    }

    /** Builds the method's compute state from its parameters. */
    public void rebuild() {
    }

    /** Builds the method's compute state from its parameters, see rebuild. */
    void updateState() {
    }

    /** Puts the method's state back to the start of a compute. */
    public void reset() {
    }

    /** Ends a compute. */
    public void finish() {
    }

    /** Ends a run, see finish. */
    public void completeRun() {
        finish();
    }

    /** Drops what the method holds. */
    public void release() {
        accumulator = null;
        closeSources();
    }

    /** Same as {@link #release}. */
    public void dispose() {
        release();
    }

    /**
     * Checks the parameters before a compute.
     *
     * @return the number of errors
     */
    public int validate() {
        int errors = 0;
        ParameterValue impervious = percentImpervious.getValue();
        if (impervious.isDefined() && impervious.getStatus() != 0) {
            reportMessage(40420, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        return errors;
    }

    /**
     * @return the name of the subbasin, or an empty text
     */
    protected String getName() {
        return context == null ? "" : context.getName();
    }

    // ------------------------------------------------------------------ copy

    /**
     * Copies the common values of another method, and every parameter of a method of the same
     * kind, which lists them in the same order.
     *
     * @param source the method to copy
     */
    public synchronized void copyFrom(LossRateMethod source) {
        if (source == this) {
            return;
        }
        assignParameterValue(percentImpervious, source.percentImpervious.getValue().getHecDouble());
        if (source.getClass() == getClass()) {
            List<UncertaintyParameter> from = source.getParameters();
            List<UncertaintyParameter> to = getParameters();
            for (int i = 0; i < Math.min(from.size(), to.size()); i++) {
                assignParameterValue(to.get(i), from.get(i).getValue().getHecDouble());
            }
        }
    }

    /**
     * Copies the state another method holds at the end of a run into this one.
     *
     * @param source the method to copy
     */
    public void update(LossRateMethod source) {
        copyFrom(source);
    }

    // ------------------------------------------------------------------ records

    /**
     * Reads the method's parameter records from a subbasin block. The common record, the percent
     * impervious, is read here; a method reads its own records first.
     *
     * @param records the records of the block
     * @return false; a record no method knows is left for the next reader
     */
    public boolean applyRecords(List<ParameterLine> records) {
        // A method that reads its records in applyUserInput, as the Green-Ampt method does, is
        // reached from the reader's call here.
        return applyUserInput(records);
    }

    /** Reads the common record, as {@link #applyRecords(List)}. @return false */
    public boolean applyUserInput(List<ParameterLine> records) {
        applyCommonRecords(records);
        return false;
    }

    /** Same as {@link #applyRecords(List)}. @return false */
    public boolean readParameters(List<ParameterLine> records) {
        return applyRecords(records);
    }

    /**
     * Reads the records common to every method: the percent impervious.
     *
     * @param records the records of the block
     */
    public void applyCommonRecords(List<ParameterLine> records) {
        for (ParameterLine record : records) {
            if (record.done) {
                continue;
            }
            if (record.key.equalsIgnoreCase("PercentImperviousArea") || record.key.equalsIgnoreCase("PercentImpervious")) {
                setPercentImpervious(UncertaintyParameter.parseHecDouble(record.value));
                record.done = true;
            } else if (BasinModelReader.isComponentKeyword(record.key)) {
                break;
            }
        }
    }

    /** Same as {@link #applyCommonRecords}. @param records the records of the block */
    public void applyDefaultInput(List<ParameterLine> records) {
        applyCommonRecords(records);
    }

    /**
     * Reads the state block a run wrote for the method ("Loss: name" to "End Loss"). The state is
     * read only when the block is of this method's kind; else its common records are read.
     *
     * @param methodName the method named by the block
     * @param records the records
     * @return 0
     */
    public int applyRecords(String methodName, List<ParameterLine> records) {
        setLossMethod(LossMethod.fromName(methodName));
        if (getActiveLossMethod().equals(getMethodType())) {
            for (ParameterLine record : records) {
                if (record.done) {
                    continue;
                }
                boolean end = record.key.equalsIgnoreCase("EndLoss");
                record.done = true;
                if (end) {
                    break;
                }
            }
            setReady(true);
        } else {
            applyCommonRecords(records);
        }
        return 0;
    }

    /** Same as {@link #applyRecords(String, List)}. @return 0 */
    public int applyInput(String methodName, List<ParameterLine> records) {
        return applyRecords(methodName, records);
    }

    /** Same as {@link #applyRecords(String, List)}. @return 0 */
    public int readInput(String methodName, List<ParameterLine> records) {
        return applyInput(methodName, records);
    }

    /** Same as {@link #applyRecords(String, List)}. @return 0 */
    public int loadInputRecords(String methodName, List<ParameterLine> records) {
        return applyInput(methodName, records);
    }

    /**
     * Writes the method's parameter records, starting with the percent impervious.
     *
     * @param out the writer
     * @return 0
     */
    public synchronized int writeParameters(PrintWriter out) {
        // A method that writes its records in writeOutput, as the Green-Ampt method does, is
        // reached from the basin writer's call here.
        return writeOutput(out);
    }

    /** Writes the common record, as {@link #writeParameters}. @return 0 */
    public synchronized int writeOutput(PrintWriter out) {
        percentImpervious.printTo(out);
        return 0;
    }

    /** Same as {@link #writeParameters}. @return 0 */
    public synchronized int writeInput(PrintWriter out) {
        return writeParameters(out);
    }

    /**
     * Writes the head of the method's state block; a method writes its state and "End Loss".
     *
     * @param out the writer
     * @return 0
     */
    public int writeSummary(PrintWriter out) {
        out.println("  Loss: " + getMethodType().toString());
        return 0;
    }

    /** Same as {@link #writeSummary}. @return 0 */
    public int writeLossDetails(PrintWriter out) {
        return writeSummary(out);
    }

    /**
     * Writes the method's state block: the head and "End Loss".
     *
     * @param out the writer
     * @return 0
     */
    public int write(PrintWriter out) {
        int status = writeSummary(out);
        out.println("  End Loss:");
        return status;
    }

    // ------------------------------------------------------------------ properties

    /** @return a property map named for the method */
    protected ParameterMap createStateMap() {
        ParameterMap map = new ParameterMap("Loss");
        map.setValue(getMethodType().toString());
        return map;
    }

    /** Same as {@link #createStateMap}. @return a property map named for the method */
    protected ParameterMap getParameterMap() {
        return createStateMap();
    }

    /**
     * @param container the saved properties
     * @return the method's map, or null
     */
    protected ParameterMap findStateMap(PropertyContainer container) {
        Object found = container.get("Loss");
        return found instanceof ParameterMap map ? map : null;
    }

    /** Same as {@link #findStateMap}. @return the method's map, or null */
    protected ParameterMap findParameterMap(PropertyContainer container) {
        return findStateMap(container);
    }

    /** Saves the method's state into properties. @param container the properties */
    public void saveState(PropertyContainer container) {
        container.add(createStateMap());
    }

    /** Loads the method's state from properties. @param container the properties */
    public void loadState(PropertyContainer container) {
    }

    /** Same as {@link #saveState(PropertyContainer)}. @param container the properties */
    public void saveProperties(PropertyContainer container) {
        saveState(container);
    }

    /** Same as {@link #loadState(PropertyContainer)}. @param container the properties */
    public void loadProperties(PropertyContainer container) {
        loadState(container);
    }

    // ------------------------------------------------------------------ compute

    /**
     * Starts a compute: the parameters are read into the compute values, the state is put back to
     * its start, and the loss volume is cleared.
     */
    public void startCompute() {
        updateDerivedValues();
        rebuild();
        updateState();
        initialize();
        initComputation();
        setUseAccumulatedLoss(isReady());
        volume = 0.0;
        excess = 0.0;
    }

    /**
     * Computes the excess of a step. The impervious share passes the precipitation on; the
     * pervious share loses what the method's equations take.
     *
     * @param step the step
     * @param precip the precipitation of the step, in millimetres
     * @return the excess of the step, in millimetres over the whole subbasin
     */
    public double computeExcess(TimeStep step, double precip) {
        if (!cellRates.isEmpty()) {
            return computeCells(step, precip);
        }
        double hours = step.getInterval() / 60.0;
        double p = Math.max(0.0, precip);
        double pervious = computePerviousExcess(step, p, hours);
        pervious = Math.max(0.0, Math.min(p, pervious));
        double impervious = getImperviousFraction();
        excess = impervious * p + (1.0 - impervious) * pervious;
        rate = p - excess;
        volume += rate;
        // A cell's copy hands its excess to the accumulator, which writes the method's series.
        if (!isComputeCopy()) {
            getOutputSeries().setEndValue(step, excess);
        }
        return excess;
    }

    /**
     * The excess of the pervious share in a step; a method without losses passes all on.
     *
     * @param step the step
     * @param precip the precipitation of the step, in millimetres
     * @param hours the length of the step, in hours
     * @return the excess of the pervious share, in millimetres
     */
    protected double computePerviousExcess(TimeStep step, double precip, double hours) {
        return precip;
    }

    /** @return the excess of the last step, in millimetres */
    public double getExcess() {
        return excess;
    }

    /** @return the loss accumulated since the compute started, in millimetres */
    public double getVolume() {
        return volume;
    }

    /**
     * Same as {@link #computeExcess}, for the methods that name the step by its time: the
     * precipitation and the potential evapotranspiration of the step are given as depths.
     *
     * @param time the end of the step
     * @param precip the precipitation, in millimetres
     * @param pet the potential evapotranspiration, in millimetres
     * @return 0
     */
    public int advance(LocalDateTime time, double precip, double pet) {
        return 0;
    }

    /** @return the series of the excess the method passes to the transform */
    public ManagedTimeSeries getOutputSeries() {
        if (outputSeries == null) {
            outputSeries = depthSeries();
        }
        return outputSeries;
    }

    /** @return the series of the water the method sends to the groundwater */
    public ManagedTimeSeries getPercolationSeries() {
        if (percolationSeries == null) {
            percolationSeries = depthSeries();
        }
        return percolationSeries;
    }

    /** @return the series of the loss volume */
    public ManagedTimeSeries getVolumeSeries() {
        if (volumeSeries == null) {
            volumeSeries = depthSeries();
        }
        return volumeSeries;
    }

    /**
     * @return a new series of depths in millimetres, on the subbasin's window once it has one
     */
    protected ManagedTimeSeries depthSeries() {
        ManagedTimeSeries series = new ManagedTimeSeries(DssDataType.PER_CUM, 2,
                new DataUnits("MM", "IN", 1.0 / 25.4));
        if (context != null && context.getWindowStart() != null) {
            series.setTimeWindow(context.getWindowStart(), context.getWindowEnd(), context.getTimeInterval());
        }
        return series;
    }

    // ------------------------------------------------------------------ cells

    /**
     * @return the cells of the subbasin's discretization, or else those its precipitation is
     *         computed on; empty when the subbasin has none
     */
    protected List<SubbasinCell> getCells() {
        if (context == null) {
            return List.of();
        }
        Discretization discretization = context.getDiscretization();
        if (discretization != null && discretization.isEnabled() && !discretization.getComponents().isEmpty()) {
            return discretization.getComponents();
        }
        return context.getPrecip().getComponents();
    }

    /**
     * The cells a gridded method computes on: those of the subbasin, or else the subbasin itself as
     * one cell, whose values are those of the grids over its whole area.
     *
     * @return the cells
     */
    protected List<SubbasinCell> getGriddedCells() {
        List<SubbasinCell> cells = getCells();
        if (!cells.isEmpty() || context == null) {
            return cells;
        }
        SpatialElement whole;
        try {
            whole = BuiltElement.fromBasinElement(context);
        } catch (RuntimeException e) {
            // A subbasin without a location or a shape lies on no grid: its values are not known.
            whole = null;
        }
        return List.of(new SubbasinCell(whole, context.getName(), 1.0, null));
    }

    /**
     * Sets up a loss rate for each cell. Each loss rate makes its own copy of this method from the
     * values of its cell, read while {@link #sampleCell} names the cell, and the copy is started.
     *
     * @param cells the cells
     * @param factory makes the loss rate of a cell
     * @return 0, or -1 when the values of a cell are not valid
     */
    protected int startCells(List<SubbasinCell> cells, Function<SubbasinCell, LossRate> factory) {
        cellRates.clear();
        cellParts.clear();
        int status = 0;
        for (int i = 0; i < cells.size(); i++) {
            sampleCell = i;
            LossRate cellRate = factory.apply(cells.get(i));
            if (cellRate.setLossMethod(this) < 0) {
                status = -1;
            }
            LossRateMethod copy = (LossRateMethod) cellRate.getLossModel();
            copy.setComputeCopy(true);
            copy.startCompute();
            cellRates.add(cellRate);
            cellParts.add(cells.get(i));
        }
        sampleCell = 0;
        return status;
    }

    /**
     * Computes a step on every cell: each cell's copy takes the water that reaches the ground,
     * shared among the cells in proportion to their precipitation, and the accumulator sums what
     * the cells report, weighted by their share of the subbasin, into the method's series.
     *
     * @param step the step
     * @param precip the water that reaches the ground over the subbasin, in millimetres
     * @return the mean excess of the cells, in millimetres over the whole subbasin
     */
    protected double computeCells(TimeStep step, double precip) {
        double meanCellPrecip = 0.0;
        double totalWeight = 0.0;
        for (SubbasinCell part : cellParts) {
            meanCellPrecip += part.getValue() * part.getWeight();
            totalWeight += part.getWeight();
        }
        if (accumulator == null) {
            accumulator = new AccumulatorBase(this);
        }
        double sum = 0.0;
        for (int i = 0; i < cellRates.size(); i++) {
            SubbasinCell part = cellParts.get(i);
            double share = meanCellPrecip > 0.0 && totalWeight > 0.0
                    ? part.getValue() * totalWeight / meanCellPrecip : 1.0;
            LossRateMethod copy = (LossRateMethod) cellRates.get(i).getLossModel();
            double cellExcess = copy.computeExcess(step, Math.max(0.0, precip) * share);
            BasinRate cellRate = new BasinRate(part.getWeight(), part.getWeight())
                    .set("Value", cellExcess)
                    .set("Loss", copy.rate)
                    .set("Infiltration", copy.rate);
            copy.describeStep(cellRate);
            accumulator.addPeriod(cellRate);
            sum += cellExcess * part.getWeight();
        }
        accumulator.writePeriodMeans(step);
        excess = totalWeight > 0.0 ? sum / totalWeight : 0.0;
        rate = Math.max(0.0, precip) - excess;
        volume += rate;
        return excess;
    }

    /**
     * Adds what a cell's copy computed in the step, beyond its excess and loss, to the rates its
     * accumulator sums; a method with more outputs adds them.
     *
     * @param cellRate the rates of the cell
     */
    protected void describeStep(BasinRate cellRate) {
    }

    /** @return true when the compute runs on cells */
    protected boolean hasCells() {
        return !cellRates.isEmpty();
    }

    /** @return the loss rates of the cells, empty for a lumped compute */
    protected List<LossRate> getCellRates() {
        return cellRates;
    }

    /** @return the cells the loss rates compute for, in the same order */
    protected List<SubbasinCell> getCellParts() {
        return cellParts;
    }

    // ------------------------------------------------------------------ gridded values

    /**
     * @param option a gridded parameter of the method
     * @return where its values come from
     */
    public SourceType getSourceType(ModelOption option) {
        return sourceTypes.getOrDefault(option, SourceType.NONE);
    }

    /**
     * Sets where a gridded parameter's values come from and tells the listeners.
     *
     * @param option a gridded parameter of the method
     * @param type where its values come from
     */
    public void setSourceType(ModelOption option, SourceType type) {
        if (getSourceType(option) == type && sourceTypes.containsKey(option)) {
            return;
        }
        sourceTypes.put(option, type);
        closeSources();
        markChanged();
        onSourceChanged(option);
    }

    /**
     * @param option a gridded parameter of the method
     * @return the name of its grid, or an empty text
     */
    public String getGridName(ModelOption option) {
        return gridNames.getOrDefault(option, "");
    }

    /**
     * Names the grid of a gridded parameter and tells the listeners.
     *
     * @param option a gridded parameter of the method
     * @param name the name of the grid
     */
    public void setGridName(ModelOption option, String name) {
        String text = name == null ? "" : name;
        if (text.equals(getGridName(option)) && gridNames.containsKey(option)) {
            return;
        }
        gridNames.put(option, text);
        sourceTypes.putIfAbsent(option, SourceType.NONE);
        closeSources();
        markChanged();
        onSourceChanged(option);
    }

    /**
     * Gives the new name of a renamed grid to the gridded parameters that read it, each of the
     * grid's kind.
     *
     * @param oldName the grid's name before
     * @param newName its new name
     * @param type its kind
     * @return the number of parameters renamed
     */
    public int renameGridReference(String oldName, String newName, hms.model.data.grid.DataType type) {
        List<ModelOption> renamed = gridNames.keySet().stream()
                .filter(option -> oldName.equals(gridNames.get(option)) && type == getDataType(option)).toList();
        renamed.forEach(option -> setGridName(option, newName));
        return renamed.size();
    }

    /**
     * Called after the source or the grid of a gridded parameter changed.
     *
     * @param option the parameter
     */
    protected void onSourceChanged(ModelOption option) {
    }

    /**
     * The store of the gridded values: grids for the parameters given by grids, and the values
     * entered for each cell for those given as specified values, kept in a table of the basin
     * model's database. It is made when first needed and again after a source changed.
     *
     * @return the store
     */
    public SourceRegistry getSources() {
        if (registry == null) {
            ModelOption[] options = sourceTypes.keySet().toArray(ModelOption[]::new);
            UnitConvertersBuilder units = UnitConverters.builder();
            for (ModelOption option : options) {
                units.fromUnit(option, getUsUnit(option));
                units.toUnit(option, getSiUnit(option));
            }
            String file = context == null || context.getBasinModel() == null || context.getBasinModel().getFileName() == null
                    ? "" : context.getBasinModel().getFileName().replaceFirst("\\.[^.\\\\/]*$", "") + ".sqlite";
            registry = SourceRegistry.builder()
                    .info(context)
                    .location(new DatabaseLocation(file, StringUtil.removeBlanks(getMethodType().toString())))
                    .schema(new SampleSchema(options))
                    .converters(units.build())
                    .build();
            for (ModelOption option : options) {
                SourceType type = getSourceType(option);
                if (type == SourceType.STATE_GRID) {
                    registry.setGridSource(option, DataStore.getInstance().getReference(getGridName(option), getDataType(option)));
                } else {
                    registry.setSourceType(option, type);
                }
            }
            onSourcesMade(registry);
        }
        return registry;
    }

    /**
     * Called when the store of the gridded values is made, for a method that listens to it.
     *
     * @param sources the store
     */
    protected void onSourcesMade(SourceRegistry sources) {
    }

    /**
     * Makes a gridded Green and Ampt method read its cells' values again whenever the values stored
     * for them change.
     *
     * @param owner the method
     * @param sources the store of its values
     */
    protected static void refreshOnChange(hms.model.basin.loss.GriddedGreenAmptLoss owner, SourceRegistry sources) {
        new InfiltrationRefreshTask(owner, sources);
    }

    /** Closes the store of the gridded values; the next use makes it again. */
    protected void closeSources() {
        if (registry != null) {
            registry.close();
            registry = null;
        }
    }

    /**
     * @param option a gridded parameter
     * @return the unit of its values in SI units; a method with gridded parameters names them
     */
    protected Unit<?> getSiUnit(ModelOption option) {
        return AbstractUnit.ONE;
    }

    /**
     * @param option a gridded parameter
     * @return the unit of its values in US customary units; a method with gridded parameters names
     *         them
     */
    protected Unit<?> getUsUnit(ModelOption option) {
        return AbstractUnit.ONE;
    }

    /**
     * Reads the values of the gridded parameters at each cell, in SI units. A parameter with no
     * source has no values.
     *
     * @param cells the cells
     */
    protected void sampleCells(List<SubbasinCell> cells) {
        cellValues.clear();
        SpatialElement[] elements = cells.stream().map(SubbasinCell::getElement).toArray(SpatialElement[]::new);
        for (ModelOption option : sourceTypes.keySet()) {
            double[] values;
            if (getSourceType(option) == SourceType.NONE || Arrays.asList(elements).contains(null)) {
                values = new double[elements.length];
                Arrays.fill(values, Double.NaN);
            } else {
                values = getSources().getValues(option, elements, null, 2);
            }
            cellValues.put(option, values);
        }
    }

    /**
     * @param option a gridded parameter
     * @return its value at the cell {@link #sampleCell} names, in SI units, or NaN when it has none
     */
    protected double getCellValue(ModelOption option) {
        double[] values = cellValues.get(option);
        return values == null || sampleCell >= values.length ? Double.NaN : values[sampleCell];
    }

    /**
     * Reads the records of the gridded parameters: for each, where its values come from and the
     * name of its grid, under its name with "Source" and "Grid" appended, blanks removed.
     *
     * @param records the records of the block
     * @param options the gridded parameters
     */
    protected void readSourceRecords(List<ParameterLine> records, List<? extends ModelOption> options) {
        for (ParameterLine record : records) {
            if (record.done) {
                continue;
            }
            for (ModelOption option : options) {
                String key = StringUtil.removeBlanks(option.getInternalName());
                if (record.key.equalsIgnoreCase(key + "Source")) {
                    sourceTypes.put(option, SourceType.fromDisplayString(record.value));
                    record.done = true;
                } else if (record.key.equalsIgnoreCase(key + "Grid")) {
                    gridNames.put(option, record.value);
                    sourceTypes.putIfAbsent(option, SourceType.STATE_GRID);
                    record.done = true;
                }
            }
            if (!record.done && BasinModelReader.isComponentKeyword(record.key)) {
                break;
            }
        }
        closeSources();
    }

    /**
     * Writes the records of the gridded parameters that {@link #readSourceRecords} reads.
     *
     * @param out the writer
     */
    protected void writeSourceRecords(PrintWriter out) {
        for (ModelOption option : sourceTypes.keySet()) {
            String key = StringUtil.removeBlanks(option.getInternalName());
            out.println("     " + key + "Source: " + getSourceType(option).getDisplayString());
            if (!getGridName(option).isEmpty()) {
                out.println("     " + key + "Grid: " + getGridName(option));
            }
        }
    }

    /**
     * Names the gridded parameters of the method; each starts with a grid as its source.
     *
     * @param options the gridded parameters
     */
    protected void defineSources(List<? extends ModelOption> options) {
        defineSources(options, SourceType.STATE_GRID);
    }

    /**
     * Names gridded parameters of the method and where their values come from at first.
     *
     * @param options the gridded parameters
     * @param type where their values come from at first
     */
    protected void defineSources(List<? extends ModelOption> options, SourceType type) {
        for (ModelOption option : options) {
            sourceTypes.putIfAbsent(option, type);
        }
    }

    /**
     * @param option a gridded parameter
     * @return the kind of grid its values are read from
     */
    protected hms.model.data.grid.DataType getDataType(ModelOption option) {
        return option.getDataSet();
    }

    /**
     * @return a new result series of depths in millimetres per step, on the subbasin's window once
     *         it has one
     */
    protected LossSeries lossSeries() {
        return lossSeries(DssDataType.PER_CUM, new DataUnits("MM", "IN", 1.0 / 25.4));
    }

    /**
     * @param type the kind of values: instant or period, cumulative or average
     * @param units the units of the values
     * @return a new result series, on the subbasin's window once it has one
     */
    protected LossSeries lossSeries(DssDataType type, DataUnits units) {
        LossSeries series = new LossSeries(type, units);
        if (context != null && context.getWindowStart() != null) {
            series.setTimeWindow(context.getWindowStart(), context.getWindowEnd(), context.getTimeInterval());
        }
        return series;
    }

    /**
     * Copies the sources and grid names of another method.
     *
     * @param source the method to copy
     */
    protected void copySources(LossRateMethod source) {
        sourceTypes.clear();
        sourceTypes.putAll(source.sourceTypes);
        gridNames.clear();
        gridNames.putAll(source.gridNames);
        closeSources();
    }
}
