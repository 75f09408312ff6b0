package hms.model.basin.baseflow;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.EmptyCheck;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterLimits;
import hms.ParameterValue;
import hms.model.basin.ParameterFactory;
import hms.model.basin.ParameterMap;
import hms.model.basin.PropertyContainer;
import hms.model.basin.Subbasin;
import hms.model.basin.BasinRate;
import hms.model.CategoryType;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.data.HmsTimeSeries;
import hms.model.data.DataChangeSet;
import hms.model.data.DataPaths;
import hms.model.data.DataUnits;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.project.AbstractComputeRun;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is the abstract class for all baseflows
 */

@JsonPropertyOrder({
    "method",
})
@JsonInclude( value = JsonInclude.Include.CUSTOM, valueFilter = EmptyCheck.class )
public abstract class Baseflow implements ParameterFactory, ParameterOwner {
// The accumulator field is left null here. clearAccumulator or a subclass must assign it before
// any accumulator method runs, or isPresent() is called on null.
public Baseflow(Subbasin subbasin) {
	this.subbasin = subbasin;
	outflows = null;
	inflows = null;
	enabled = true;
	suspended = false;
	currentMethod = BaseflowMethod.UNSPECIFIED_BASEFLOW;
	stateLock = new ReentrantLock();
	listeners = new ArrayList<>();
}

public Baseflow(Baseflow source, Subbasin subbasin) {
	this(subbasin);
}

public abstract void updateBaseflow(boolean enabled);
public abstract double computeBaseflow(TimeStep ts);
public abstract void routeBaseflow(TimeStep ts);
public abstract void copyStateFrom(Baseflow source);

// After reset, getSubbasin() is null. Anything that reaches the subbasin (initialize,
// notifyListeners, postMessage) fails until a subbasin is set again.
public void reset() {
	subbasin = null;
	series = null;
	inflows = null;
	outflows = null;
	if (listeners != null && listeners.size() > 0 ) {
		synchronized (listeners) {
			// Iterates over a copy because detach calls removeListener, which edits the live list.
			// The monitor is reentrant, so that nested lock by the same thread does not block.
			for (ProcessListener listener : new ArrayList<ProcessListener>(listeners)) {
				listener.detach();
			}
			listeners.clear();
		}
	}
}

public void addListener(ProcessListener listener) {
	synchronized (listeners) {
		listeners.add(listener);
	}
}

public void removeListener(ProcessListener listener) {
	synchronized (listeners) {
		listeners.remove(listener);
	}
}

// Compare and write happen under the lock. The change notification is sent only after unlock, so
// listeners never run while the lock is held.
protected int setParameter(Parameter<ParameterValue> param, HecDouble value) {
	boolean parameterChanged = false;

	stateLock.lock();
	try {
		HecDouble currentVal = param.get().toHecDouble();
		if (currentVal.precision() != value.precision() || !currentVal.equals(value)) {
			int retval = param.get().setValue(value);
			parameterChanged = true;
			return retval;
		}
		return 0;
	} finally {
		stateLock.unlock();
		if (parameterChanged) {
			notifyParameterChanged(param);
		}
	}
} // end of setValue

// Returns -3 when the text does not parse and 0 otherwise. Notifies only when setFromString
// reports an actual change, and never after a parse failure.
protected int setParameter(Parameter<ParameterValue> param, String value) {
	boolean parameterChanged = false;

	stateLock.lock();
	try {
		parameterChanged = param.setFromString(value);
		return 0;
	} catch (NumberFormatException nfe) {
		return -3;
	} finally {
		stateLock.unlock();
		if (parameterChanged) {
			notifyParameterChanged(param);
		}
	}
} // end of setValue

/**
 * Raise an event for this parameter that its value changed
 * 
 * @param param the Parameter
 */
abstract protected void notifyParameterChanged(Parameter<?> param);

// Subbasin handling runs first, then the listeners.
protected void onParameterChanged(Parameter<?> param) {
	subbasin.onParameterChanged(param);
	notifyListeners();
}  // end of onParameterChanged

// The listeners are copied under the monitor and notified outside it, so a listener may add or
// remove listeners from notifyChanged. Null entries are skipped.
protected void notifyListeners() {
	subbasin.markModified();
	List<ProcessListener> tmpListeners;

	synchronized (listeners) {
		tmpListeners = new ArrayList<ProcessListener>(listeners);
	}
	tmpListeners.stream().filter(Objects::nonNull).forEach(
	    ProcessListener::notifyChanged);
} // end of notifyListeners

public void clearAccumulator() {
	// After this every accumulator call below is a no-op until a new accumulator is assigned.
	accumulator = Optional.empty();
}

public void resetAccumulator() {
	if (accumulator.isPresent()) {
		accumulator.get().reset();
	}
}

public void addPrimaryRate(BasinRate rate) {
	if (accumulator.isPresent()) {
		accumulator.get().addPrimary(rate);
	}
}


// data management

public void beginStep(TimeStep ts) {
	if (accumulator.isPresent()) {
		accumulator.get().beginStep(ts);
	}
}

public void addSecondaryRate(BasinRate rate) {
	if (accumulator.isPresent()) {
		accumulator.get().addSecondary(rate);
	}
}

public void endStep(TimeStep ts) {
	if (accumulator.isPresent()) {
		accumulator.get().endStep(ts);
	}
}

// Requires a subbasin with a compute run. The series is created on demand by getTimeSeries if
// reset cleared it.
public void initialize() {
	getTimeSeries().setOutputUnitSystem(getSubbasin().getUnitSystem());
	getTimeSeries().setSpec(getComputeRun().getSpecification().getSeriesSpec());
}

public void finish() {
	getTimeSeries().flush();
}

public void setPathnameParts(String aPart, String bPart, String labelSuffix) {
	// The C part is always the flow part, whatever the component type.
	getTimeSeries().setPathnameParts(aPart, bPart, DataPaths.getFlowCPart(),
	    labelSuffix);
}

public void setTimeWindow(LocalDateTime start, LocalDateTime end, int tsLength) {
	getTimeSeries().setTimeWindow(start, end, tsLength);
}

protected void postMessage(int messageCode, Object[] params,
                           ErrorLevel level, ErrorDestination destination) {
	getSubbasin().postMessage(messageCode, params, level, destination);
}

@JsonIgnore
public Subbasin getSubbasin() {
	return subbasin;
}

protected AbstractComputeRun getComputeRun() {
	return getSubbasin().getComputeRun();
}

@JsonGetter("method")
public BaseflowMethod getMethod() {
	// This value is serialized as "method". A subclass names its kind by overriding this or
	// getComponentType.
	return getComponentType();
}

/**
 * @return the kind of baseflow method this component computes; the base reports
 *         UNSPECIFIED_BASEFLOW
 */
@JsonIgnore
public BaseflowMethod getComponentType() {
	return BaseflowMethod.UNSPECIFIED_BASEFLOW;
}

/**
 * @return the kind of baseflow method, as {@link #getMethod()}
 */
@JsonIgnore
public BaseflowMethod getBaseflowMethod() {
	return getMethod();
}

/**
 * @return the kind of baseflow method, as {@link #getMethod()}
 */
@JsonIgnore
public BaseflowMethod getMethodType() {
	return getMethod();
}

/**
 * @return the kind of baseflow method, as {@link #getMethod()}
 */
@JsonIgnore
public BaseflowMethod getType() {
	return getMethod();
}

/**
 * Sets the method named by a loaded state block, as {@link #setCurrentMethod(BaseflowMethod)}.
 *
 * @param value the method of the block
 */
protected void setMethod(BaseflowMethod value) {
	setCurrentMethod(value);
}

/**
 * @return the subbasin the baseflow belongs to, as {@link #getSubbasin()}
 */
@JsonIgnore
public Subbasin getModel() {
	return getSubbasin();
}

/**
 * @return the subbasin the baseflow belongs to, as {@link #getSubbasin()}
 */
@JsonIgnore
public Subbasin getParentElement() {
	return getSubbasin();
}

/**
 * @return the compute run of the subbasin
 */
protected AbstractComputeRun getRun() {
	return getComputeRun();
}

/**
 * Posts a message for the subbasin, as {@link #postMessage}.
 */
protected void report(int messageCode, Object[] params, ErrorLevel level,
                      ErrorDestination destination) {
	postMessage(messageCode, params, level, destination);
}

/**
 * Tells the subbasin and the listeners that the component changed.
 */
protected void notifyChanged() {
	notifyListeners();
}

/**
 * @param param a parameter of this component
 * @return its current value, as {@link #getValue(Parameter)}
 */
public ParameterValue getParameterValue(UncertaintyParameter param) {
	return getValue(param);
}

/**
 * Marks whether the initial state parameters are uncertain, so the start state must be made
 * anew from them in each run.
 *
 * @param state the flag
 */
protected void setDirty(boolean state) {
	dirty = state;
}

/**
 * @return true when state records of this component's method were loaded
 */
protected boolean hasRecords() {
	return loaded;
}

/**
 * @param state whether the last state block read held this component's method
 */
protected void setLoaded(boolean state) {
	loaded = state;
}

/**
 * @return the baseflow this component computes, one value each step
 */
protected ManagedTimeSeries getFlowSeries() {
	return getTimeSeries();
}

/**
 * @return the direct runoff of the subbasin's transform, on which the baseflow rides
 */
protected ManagedTimeSeries getInflowSeries() {
	return getSubbasin().getDirectRunoffSeries();
}

/**
 * @return the subbasin's outflow: direct runoff plus baseflow
 */
protected ManagedTimeSeries getStorageSeries() {
	return getSubbasin().getDischargeSeries();
}

public synchronized void setTimeStep(int timeStep) {}

@JsonIgnore
public List<HmsTimeSeries> getSeries() {
	ArrayList<HmsTimeSeries> result = new ArrayList<>();
	// The descriptor is reapplied on every call. When there is no windowed series the list is
	// empty.
	HmsTimeSeries baseflowSeries = getTimeSeries().getWindowedSeries();
	if (baseflowSeries != null) {
		baseflowSeries.setDescriptor(SeriesDescriptor.forType(SeriesType.BASEFLOW));
		result.add(baseflowSeries);
	}
	return result;
}
@JsonIgnore
public List<SeriesDescriptor> getSeriesDescriptors() {
	ArrayList<SeriesDescriptor> result = new ArrayList<>();
	result.add(SeriesDescriptor.forType(SeriesType.BASEFLOW));
	return result;
}

public SeriesDescriptor getDescriptor(Parameter<?> param) {
	// The base knows no parameters, so every call throws.
	throw new IllegalArgumentException("Unknown parameter: " + param);
}

public void onChangeEvent(DataChangeSet event) {
	// no default implementation
}

public ManagedTimeSeries getTimeSeries() {
	// Created lazily on the first call and recreated after reset clears it, so settings applied to
	// an earlier instance are lost.
	if (series == null) {
		double factor = DataUnits.getConversionFactor(120, 220);
		series = new ManagedTimeSeries(DssDataType.INST_VAL, 2,
		    new DataUnits("M3/S", "CFS", factor));
		series.setSeriesType(SeriesType.BASEFLOW);
	}
	return series;
}

protected ManagedTimeSeries getPrimarySeries() {
	// Primary is the loss method output and secondary is the subbasin's transform input;
	// routeBaseflow implementations move values between them.
	return getSubbasin().getLossElement().getOutputSeries();
}

protected ManagedTimeSeries getSecondarySeries() {
	return getSubbasin().getTransformInputSeries();
}

public int getParameterCount() {
	return 0;
}
/**
 * Save the object state to the output stream
 * 
 * @param out the output stream
 */
public synchronized void writeState(PrintWriter out) {

	out.println();
	out.println("     Baseflow: " + getMethod().toString());
} // end of writeState

public abstract void saveProperties(PropertyContainer properties);

public abstract void loadProperties(PropertyContainer properties);

protected ParameterMap getProperties() {
	ParameterMap result = new ParameterMap("Baseflow");
	BaseflowMethod baseflowMethod = getMethod();
	result.setValue(baseflowMethod.toString());
	return result;
}

protected ParameterMap findProperties(PropertyContainer properties) {
	// Expects the entry named "Baseflow", the same name getProperties uses.
	return (ParameterMap) properties.get("Baseflow");
}
protected boolean isEnabled() {
	return enabled;
}

public void setEnabled(boolean state) {
	enabled = state;
}

public void onParameterToggled(UncertaintyParameter param, boolean state) {
	// Toggling any single parameter enables or disables the whole component.
	setEnabled(state);
}

protected void setSuspended(boolean state) {
	suspended = state;
}
protected BaseflowMethod getCurrentMethod() {
	return currentMethod;
}

protected void setCurrentMethod( BaseflowMethod value ) {
	currentMethod = value;
}

/**
 Prints basin information to the program output stream.
 @param out Output stream
 @return 0
 */

public int printSummary( PrintWriter out ) {
	out.println( "  Baseflow: " + getMethod( ).toString( ) );
	return 0;
}


abstract public int loadRecords(String blockName,  List<ParameterLine> lines);
abstract public void applyRecords(  List<ParameterLine> lines );


/**
Link a gage series with the baseflow model.
 @param type The element type to link with the gage
 @param gageID The gage identifier
 @param grp The time series storage group.
 @return 0 on success, non-zero on error
 */

public int applyGageParameter(String type, String gageID,
                              GageType grp) {
	return 0;
}

/**
Link a gage series with the baseflow model.
 @param gageID The gage identifier
 @param grp The time series storage group.
 @return 0 on success, non-zero on error
 */

public int applyGageParameter(String gageID, GageType grp) {
	return 0;
}
	
/**
Link a gridded parameter with the baseflow model
 @param element The element type to link with the gage
 @param id The gage identifier
 @param grp The time series storage group 
 @return 0 on success, non-zero on error
 */
 
public int applyDataType( String element, String id, DataType grp ) {
	return 0;
}

/**
Link a gridded parameter with the baseflow model
 @param id The gage identifier
 @param grp The time series storage group 
 @return 0 on success, non-zero on error
 */
 
public int applyDataType( String id, DataType grp ) {
	return 0;
}

/**
 * @return the version of the baseflow.
 */
@JsonIgnore
abstract public int getVersion();

abstract public void setScaledValue(HecDouble value);

abstract public int applyValue( Parameter<?> param, HecDouble value );

abstract public ParameterValue getValue( Parameter<?> param );

abstract public ParameterOwner findOwner( UncertaintyParameter param );

@JsonIgnore
abstract public List<UncertaintyParameter> getParameters();

@JsonIgnore
abstract public List<UncertaintyParameter> getRequiredParameters();

@JsonIgnore
abstract public List<Parameter<?>> getParameterDefinitions();

@JsonIgnore
abstract public List<UncertaintyParameter> getInputParameters();

@JsonIgnore
public List<Parameter<?>> getAllParameters() {
    return List.of();
}

public List<UncertaintyParameter> getParametersFor( CategoryType type ) {

	List<UncertaintyParameter> result = new ArrayList<>();

	// Parameters are returned only when the category is this component's method; any other
	// category gives an empty list.
	if ( getMethod().equals( type ) ) {
		result.addAll( getRequiredParameters() );
	}

	return result;
}

public ParameterLimits createEditor( UncertaintyParameter uncertParam ) {
	ParameterValue pValue = getValue( uncertParam );

	return new ParameterLimits( pValue );
}


/**
Subbasin to which this baseflow belongs
*/

protected Subbasin subbasin;

/**
Reference to the timeseries that holds any baseflow data output
 */
private ManagedTimeSeries series;

/**
Flag to indicate whether baseflow computation is enabled.
*/

private boolean enabled;

/**
Flag to indicate whether baseflow computation is suspended.
 */

private boolean suspended;

/**
Flag to indicate the current baseflow method
 */

private BaseflowMethod currentMethod;

/**
Flag to indicate that the initial state parameters are uncertain.
 */

private boolean dirty;

/**
Flag to indicate that state records of this component's method were loaded.
 */

private boolean loaded;

/**
 * Basin inflows.
 */

protected double[] inflows;

/**
Basin outflows.
 */

protected double[] outflows;

ReentrantLock stateLock;

protected final List<ProcessListener> listeners;

protected Optional<ReservoirAccumulator> accumulator;
}
