package hms.model.basin.reservoir;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.ModelException;
import hms.model.ModelRunException;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinModel;
import hms.model.basin.ReservoirElement;
import hms.model.basin.erosion.GrainClassValues;
import hms.model.data.DataChangeSet;
import hms.model.data.DataChange;
import hms.model.data.DataPaths;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.DataUnits;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ManagedTimeSeries;
import hms.model.data.RatingTable;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the reservoir routing methods. It holds the pool's curves (elevation, storage, area and
 * outflow), the initial condition, the observed gages and the result series, and routes a step by
 * the level-pool water budget
 * <pre>
 *   2 S2 / dt + O2 = I1 + I2 + 2 S1 / dt - O1
 * </pre>
 * with the outflow that a method gives for a storage. Storage is kept in cubic meters; the
 * storage tables and the storage series are in thousands of cubic meters.
 */
public abstract class BaseRoute implements ParameterOwner<BaseRoute> {

    /** The value that marks a missing number in the series and tables. */
    protected static final double MISSING = -3.4028234663852886E38;

    /** Initial storage, in thousands of cubic meters. */
    private static final UncertaintyParameter STORAGE_PARAM = new UncertaintyParameter(ParameterType.INITIAL_STORAGE,
            new ParameterValue(0.0, 1.0E8, 4, UnitDimension.VOLUME_LARGE, "1000 M3", "AC-FT"));
    /** Initial pool elevation. */
    private static final UncertaintyParameter ELEVATION_PARAM = new UncertaintyParameter(ParameterType.INITIAL_ELEVATION,
            new ParameterValue(-500.0, 10000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
    /** Initial outflow. */
    private static final UncertaintyParameter OUTFLOW_PARAM = new UncertaintyParameter(ParameterType.INITIAL_OUTFLOW,
            new ParameterValue(0.0, 1.0E7, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

    /** Guards the route's settings against the editors while a compute reads them. */
    protected final ReentrantLock stateLock = new ReentrantLock();

    /** The reservoir that owns the route. */
    protected final ReservoirElement targetElement;

    /** The initial storage parameter. */
    protected UncertaintyParameter storageParameter;
    /** The initial elevation parameter. */
    protected UncertaintyParameter elevationParameter;
    /** The initial outflow parameter. */
    protected UncertaintyParameter outflowParameter;

    /** The tables that describe the pool. */
    protected RoutingCurveType targetVariable = RoutingCurveType.UNSPECIFIED_TABLE;
    /** The quantity that sets the initial state. */
    protected StateVariable stateVariable = StateVariable.STORAGE;

    private final ManagedTimeSeries inflowSeries;
    private final ManagedTimeSeries lateralSeries;
    private final Inflow inflow = new Inflow();
    private final ManagedTimeSeries outflowSeries;
    private final ManagedTimeSeries storageSeries;
    private final ManagedTimeSeries elevationSeries;
    private final ManagedTimeSeries areaSeries;

    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    private String storageOutflowTable = "";
    private String elevationStorageTable = "";
    private String elevationAreaTable = "";
    private String elevationOutflowTable = "";
    private DataType primaryTable;

    private String observedInflowName = "";
    private String observedStorageName = "";
    private String observedPoolName = "";

    /** The method of the saved state record read last, and whether it was read. */
    private OutflowMethod storedRouteType = OutflowMethod.NONE;
    private boolean done;

    /** The pool's curves for the compute: storage in cubic meters, missing columns empty. */
    private double[] elevations = new double[0];
    private double[] storages = new double[0];
    private double[] areas = new double[0];
    private double[] outflows = new double[0];

    /** True once the curves were loaded for the coming compute. */
    private boolean curvesLoaded;

    /** The storage at the start of the step being routed, in cubic meters. */
    private double routedStorage;
    private int negativeInflowCount;
    private int curveLimitCount;

    /**
     * @param element the reservoir that owns the route
     * @param inflow the reservoir's inflow series
     * @param lateralInflow a lateral inflow series, or null
     */
    protected BaseRoute(ReservoirElement element, ManagedTimeSeries inflow, ManagedTimeSeries lateralInflow) {
        this.targetElement = element;
        this.inflowSeries = inflow;
        this.lateralSeries = lateralInflow;
        int precision = element.getPrecision();
        storageParameter = new UncertaintyParameter(STORAGE_PARAM, precision);
        elevationParameter = new UncertaintyParameter(ELEVATION_PARAM, precision);
        outflowParameter = new UncertaintyParameter(OUTFLOW_PARAM, precision);
        // The initial conditions are entered, and read from the file, in the model's units.
        for (UncertaintyParameter initial : List.of(storageParameter, elevationParameter, outflowParameter))
            initial.getValue().setUnitSystem(element.getUnitSystem());
        outflowSeries = createSeries(SeriesType.OUTFLOW, "M3/S", "CFS", DataUnits.conversionFactor(120, 220));
        storageSeries = createSeries(SeriesType.STORAGE, "1000 M3", "AC-FT", 1.0 / 1.23348183754752);
        elevationSeries = createSeries(SeriesType.RESERVOIR_ELEVATION, "M", "FT", 1.0 / 0.3048);
        areaSeries = createSeries(SeriesType.UNKNOWN, "1000 M2", "ACRE", 1.0 / 4.0468564224);
    }

    /**
     * Copies a route's settings for another reservoir.
     *
     * @param source the route copied
     * @param element the reservoir that owns the copy
     * @param inflow the reservoir's inflow series
     * @param lateralInflow a lateral inflow series, or null
     */
    protected BaseRoute(BaseRoute source, ReservoirElement element, ManagedTimeSeries inflow, ManagedTimeSeries lateralInflow) {
        this(element, inflow, lateralInflow);
        storageParameter = new UncertaintyParameter(source.storageParameter);
        elevationParameter = new UncertaintyParameter(source.elevationParameter);
        outflowParameter = new UncertaintyParameter(source.outflowParameter);
        copySettings(source);
    }

    /**
     * Creates a route of a method.
     *
     * @param method the method
     * @param element the reservoir that owns the route
     * @param inflow the reservoir's inflow series
     * @param lateralInflow a lateral inflow series, or null
     * @return the route, or null for NONE
     */
    public static BaseRoute create(OutflowMethod method, ReservoirElement element, ManagedTimeSeries inflow,
                                   ManagedTimeSeries lateralInflow) {
        return switch (method) {
            case OUTFLOW_CURVE -> new OutflowCurveRoute(element, inflow, lateralInflow);
            case OUTFLOW_STRUCTURES -> new HydraulicElement(element, inflow, lateralInflow);
            case SPECIFIED_OUTFLOW -> new SpecifiedOutflowRoute(element, inflow, lateralInflow);
            case RULE_BASED -> new RuleBasedOutflow(element, inflow, lateralInflow);
            case NONE -> null;
        };
    }

    /**
     * A parameter shared by the routing methods, by its name.
     *
     * @param name the parameter's name, case ignored
     * @param precision the new parameter's precision
     * @return a new parameter
     */
    public static Parameter<?> createParameter(String name, int precision) {
        for (UncertaintyParameter parameter : List.of(STORAGE_PARAM, ELEVATION_PARAM, OUTFLOW_PARAM)) {
            if (parameter.getName().equalsIgnoreCase(name)) {
                return new UncertaintyParameter(parameter, precision);
            }
        }
        throw new IllegalArgumentException(name + " is not a valid reservoir routing parameter");
    }

    private static ManagedTimeSeries createSeries(SeriesType type, String si, String us, double factor) {
        ManagedTimeSeries series = new ManagedTimeSeries(DssDataType.INST_VAL, 2, new DataUnits(si, us, factor));
        series.setSpec(type);
        return series;
    }

    // ------------------------------------------------------------------
    // Identity
    // ------------------------------------------------------------------

    /**
     * @return the method of this route
     */
    public abstract OutflowMethod getRouteType();

    /**
     * @return the method of this route
     */
    public OutflowMethod getType() {
        return getRouteType();
    }

    /**
     * @return the method of this route
     */
    public OutflowMethod getMethodType() {
        return getType();
    }

    /**
     * @return the reservoir that owns the route
     */
    public ReservoirElement getElement() {
        return targetElement;
    }

    /**
     * @return the basin model of the reservoir
     */
    public BasinModel getModel() {
        return targetElement.getBasinModel();
    }

    /**
     * Sends a message in the reservoir's name.
     */
    public void report(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        targetElement.postMessage(code, args, level, destination);
    }

    /**
     * Sends a message in the reservoir's name.
     */
    public void postMessage(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        report(code, args, level, destination);
    }

    /**
     * Releases what the route holds.
     */
    public synchronized void dispose() {
        listeners.clear();
    }

    // ------------------------------------------------------------------
    // Listeners
    // ------------------------------------------------------------------

    /**
     * @param listener an object told of the route's changes; RouteListener and the adapters of a
     *                 method are told
     */
    public void addListener(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * @param listener a listener to drop
     */
    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    /**
     * @return the listeners, a snapshot that may be read while others change the list
     */
    public List<?> getListeners() {
        return List.copyOf(listeners);
    }

    /**
     * @return the listeners, as {@link #getListeners()}
     */
    public List<?> getAdapters() {
        return getListeners();
    }

    /**
     * Tells the listeners that the route changed and marks the reservoir modified.
     */
    protected void fireRouteChanged() {
        for (Object listener : getListeners()) {
            if (listener instanceof RouteListener routeListener) {
                routeListener.routeChanged(this);
            }
        }
        targetElement.markModified();
    }

    /**
     * Tells the listeners that a parameter's value changed.
     */
    protected void notifyParameterChanged(Parameter<?> parameter) {
        for (Object listener : getListeners()) {
            if (listener instanceof RouteListener routeListener) {
                routeListener.parameterChanged(parameter);
            }
        }
        targetElement.markModified();
    }

    /**
     * Tells the listeners that a parameter's state changed.
     */
    protected void notifyParameterStateChanged(Parameter<?> parameter) {
        for (Object listener : getListeners()) {
            if (listener instanceof RouteListener routeListener) {
                routeListener.parameterStateChanged(parameter);
            }
        }
    }

    // ------------------------------------------------------------------
    // Settings
    // ------------------------------------------------------------------

    /**
     * Takes the settings of another route of the same method.
     */
    public synchronized void copyFrom(BaseRoute source) {
        if (source != null && source != this) {
            copySettings(source);
            fireRouteChanged();
        }
    }

    private void copySettings(BaseRoute source) {
        targetVariable = source.targetVariable;
        stateVariable = source.stateVariable;
        storageParameter.getCurrentValue().setValue(source.storageParameter.getCurrentValue());
        elevationParameter.getCurrentValue().setValue(source.elevationParameter.getCurrentValue());
        outflowParameter.getCurrentValue().setValue(source.outflowParameter.getCurrentValue());
        storageOutflowTable = source.storageOutflowTable;
        elevationStorageTable = source.elevationStorageTable;
        elevationAreaTable = source.elevationAreaTable;
        elevationOutflowTable = source.elevationOutflowTable;
        primaryTable = source.primaryTable;
        observedInflowName = source.observedInflowName;
        observedStorageName = source.observedStorageName;
        observedPoolName = source.observedPoolName;
    }

    /**
     * Selects the sample of each parameter that a compute uses.
     *
     * @param interval the sample index
     */
    public synchronized void setInterval(int interval) {
        storageParameter.getCurrentValue().setSampleIndex(interval);
        elevationParameter.getCurrentValue().setSampleIndex(interval);
        outflowParameter.getCurrentValue().setSampleIndex(interval);
    }

    /**
     * Changes a name that the route refers to; the base route refers to names only through its
     * tables and gages, which the rename methods handle.
     */
    public void updateReferences(String key, String oldVal, String val) {
        renameDataReference(oldVal, val, null);
    }

    /**
     * @return the tables that describe the pool
     */
    public RoutingCurveType getRoutingCurve() {
        return targetVariable;
    }

    /**
     * @return the tables that describe the pool, as {@link #getRoutingCurve()}
     */
    public RoutingCurveType getTableType() {
        return targetVariable;
    }

    /**
     * @param type the tables that describe the pool
     */
    public void setRoutingCurve(RoutingCurveType type) {
        if (type != null && type != targetVariable) {
            targetVariable = type;
            fireRouteChanged();
        }
    }

    /**
     * @return the curve types the method accepts
     */
    public Set<RoutingCurveType> getRoutingCurveTypes() {
        return Set.of(RoutingCurveType.ELEVATION_STORAGE, RoutingCurveType.ELEVATION_AREA);
    }

    /**
     * @return the quantity that sets the initial state
     */
    public StateVariable getStateVariable() {
        return stateVariable;
    }

    /**
     * @return true when the initial outflow equals the first inflow
     */
    public boolean isInitialOutflowEqualsInflow() {
        return stateVariable == StateVariable.INFLOW;
    }

    /**
     * Sets the initial condition.
     *
     * @param variable the quantity that sets the initial state
     * @param value its value; null for the inflow condition, which has none
     */
    public void setInitialValue(StateVariable variable, HecDouble value) {
        stateLock.lock();
        try {
            stateVariable = variable;
            UncertaintyParameter parameter = switch (variable) {
                case STORAGE -> storageParameter;
                case ELEVATION -> elevationParameter;
                case OUTFLOW -> outflowParameter;
                case INFLOW -> null;
            };
            if (parameter != null && value != null) {
                parameter.getCurrentValue().setValue(value);
            }
        } finally {
            stateLock.unlock();
        }
        fireRouteChanged();
    }

    /**
     * @return the initial storage parameter
     */
    public UncertaintyParameter getStorageParameter() {
        return storageParameter;
    }

    /**
     * @return the initial elevation parameter
     */
    public UncertaintyParameter getElevationParameter() {
        return elevationParameter;
    }

    /**
     * @return the initial condition's parameter, alone, or none for the inflow condition
     */
    public List<Parameter<?>> getParameters() {
        return getRequiredParameters();
    }

    /**
     * @return the parameters a compute needs: the one of the initial condition
     */
    public List<Parameter<?>> getRequiredParameters() {
        List<Parameter<?>> result = new ArrayList<>();
        switch (stateVariable) {
            case STORAGE -> result.add(storageParameter);
            case ELEVATION -> result.add(elevationParameter);
            case OUTFLOW -> result.add(outflowParameter);
            case INFLOW -> { }
        }
        return result;
    }

    /**
     * Reads a parameter's value from its record text and stores it.
     *
     * @return the result of storing the value
     */
    protected int parseParameter(UncertaintyParameter parameter, String record) {
        return assignParameterValue(parameter, UncertaintyParameter.parseHecDouble(record));
    }

    /**
     * Stores a parameter's value and tells the listeners when it changed.
     *
     * @return the result of storing the value
     */
    protected int assignParameterValue(UncertaintyParameter parameter, HecDouble value) {
        ParameterValue current = parameter.getCurrentValue();
        if (value != null && current.getHecDouble().equals(value)) {
            return 0;
        }
        int result = value == null ? 0 : current.setValue(value);
        applyParameterValue(parameter);
        return result;
    }

    /**
     * Tells the listeners of a parameter's new value.
     */
    protected void applyParameterValue(Parameter<?> parameter) {
        notifyParameterChanged(parameter);
    }

    /**
     * Sets a parameter of the initial condition.
     *
     * @return 1 when the parameter is one of the route's, else 0
     */
    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        if (parameter.getType() instanceof ParameterType type) {
            switch (type) {
                case INITIAL_STORAGE -> setInitialValue(StateVariable.STORAGE, value);
                case INITIAL_ELEVATION -> setInitialValue(StateVariable.ELEVATION, value);
                case INITIAL_OUTFLOW -> setInitialValue(StateVariable.OUTFLOW, value);
                default -> {
                    return 0;
                }
            }
            return 1;
        }
        return 0;
    }

    /**
     * @return a copy of a parameter's value, or an empty value for a parameter the route lacks
     */
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        if (parameter.getType() instanceof ParameterType type) {
            switch (type) {
                case INITIAL_STORAGE:
                    return new ParameterValue(storageParameter.getCurrentValue());
                case INITIAL_ELEVATION:
                    return new ParameterValue(elevationParameter.getCurrentValue());
                case INITIAL_OUTFLOW:
                    return new ParameterValue(outflowParameter.getCurrentValue());
                default:
                    break;
            }
        }
        return new ParameterValue();
    }

    /**
     * @return the descriptor of the series that a parameter's state is read from
     */
    public SeriesDescriptor getParameterState(Parameter<?> parameter) {
        if (parameter.getType() == ParameterType.INITIAL_ELEVATION) {
            return elevationSeries.getDescriptor();
        }
        if (parameter.getType() == ParameterType.INITIAL_STORAGE) {
            return storageSeries.getDescriptor();
        }
        return outflowSeries.getDescriptor();
    }

    /**
     * @return this route for a parameter of its own, else null
     */
    public ParameterOwner<?> getParameterOwner(UncertaintyParameter parameter) {
        return parameter.getType() instanceof ParameterType ? this : null;
    }

    /**
     * Called when a parameter was edited; the initial state follows a change of its parameter.
     */
    public void onParameterChanged(UncertaintyParameter parameter, boolean closed) {
        if (parameter.getType() instanceof ParameterType) {
            refreshInitialState(closed);
        }
    }

    /**
     * Tells the listeners that the initial state changed.
     *
     * @param closed true when the edit is finished
     */
    protected void refreshInitialState(boolean closed) {
        if (closed) {
            fireRouteChanged();
        }
    }

    // ------------------------------------------------------------------
    // Tables and gages
    // ------------------------------------------------------------------

    /** @return the name of the storage-outflow table */
    public String getStorageOutflowTable() {
        return storageOutflowTable;
    }

    /** @return the name of the elevation-storage table */
    public String getElevationStorageTable() {
        return elevationStorageTable;
    }

    /** @return the name of the elevation-area table */
    public String getElevationAreaTable() {
        return elevationAreaTable;
    }

    /** @return the name of the elevation-outflow table */
    public String getElevationOutflowTable() {
        return elevationOutflowTable;
    }

    /**
     * @param type the kind of a pool table: storage-outflow, elevation-storage, elevation-area
     *             or elevation-outflow (stage-flow)
     * @return the name of the route's table of that kind, empty when none is chosen
     */
    public String getTable(DataType type) {
        return switch (type) {
            case STORAGE_OUTFLOW_TABLE -> storageOutflowTable;
            case ELEVATION_STORAGE_TABLE -> elevationStorageTable;
            case ELEVATION_AREA_TABLE -> elevationAreaTable;
            case STAGE_FLOW_TABLE -> elevationOutflowTable;
            default -> "";
        };
    }

    /**
     * Chooses the route's pool table of a kind.
     *
     * @param type the kind of the table, as {@link #getTable(DataType)} names them
     * @param name the table's name; null or empty for none
     */
    public void setTable(DataType type, String name) {
        String value = name == null ? "" : name;
        switch (type) {
            case STORAGE_OUTFLOW_TABLE -> storageOutflowTable = value;
            case ELEVATION_STORAGE_TABLE -> elevationStorageTable = value;
            case ELEVATION_AREA_TABLE -> elevationAreaTable = value;
            case STAGE_FLOW_TABLE -> elevationOutflowTable = value;
            default -> {
                return;
            }
        }
        fireRouteChanged();
    }

    /** @return the table that relates storage to elevation or area first, or null */
    public DataType getPrimaryTable() {
        return primaryTable;
    }

    /** @param name the name of the elevation-storage table */
    public void readStorageTable(String name) {
        elevationStorageTable = name == null ? "" : name;
        fireRouteChanged();
    }

    /** @param name the name of the elevation-area table */
    public void readAreaTable(String name) {
        elevationAreaTable = name == null ? "" : name;
        fireRouteChanged();
    }

    /** @return the observed inflow gage's name */
    public String getObservedInflowName() {
        return observedInflowName;
    }

    /** @return the observed inflow gage's name */
    public String getObservedInflowGage() {
        return observedInflowName;
    }

    /** @return the observed storage gage's name */
    public String getObservedStorageName() {
        return observedStorageName;
    }

    /** @return the observed storage gage's name */
    public String getObservedStorageGage() {
        return observedStorageName;
    }

    /** @return the observed pool elevation gage's name */
    public String getObservedPoolName() {
        return observedPoolName;
    }

    /** @return the observed pool elevation gage's name */
    public String getObservedPoolElevationGage() {
        return observedPoolName;
    }

    /**
     * @param name the observed inflow gage's name
     * @return 1 when the name changed, else 0
     */
    public int setObservedInflowName(String name) {
        String value = name == null ? "" : name;
        if (value.equals(observedInflowName)) {
            return 0;
        }
        observedInflowName = value;
        fireRouteChanged();
        return 1;
    }

    /**
     * @param name the observed storage gage's name
     * @return 1 when the name changed, else 0
     */
    public int setObservedStorageName(String name) {
        String value = name == null ? "" : name;
        if (value.equals(observedStorageName)) {
            return 0;
        }
        observedStorageName = value;
        fireRouteChanged();
        return 1;
    }

    /**
     * @param name the observed pool elevation gage's name
     * @return 1 when the name changed, else 0
     */
    public int setObservedPoolName(String name) {
        String value = name == null ? "" : name;
        if (value.equals(observedPoolName)) {
            return 0;
        }
        observedPoolName = value;
        fireRouteChanged();
        return 1;
    }

    /**
     * Renames a gage the route refers to.
     *
     * @return the number of references changed
     */
    public int renameGageReference(String pathname, String value, GageType type) {
        int count = 0;
        if (DataPaths.pathComparator().equals(pathname, observedInflowName)) {
            observedInflowName = value;
            count++;
        }
        if (DataPaths.pathComparator().equals(pathname, observedStorageName)) {
            observedStorageName = value;
            count++;
        }
        if (DataPaths.pathComparator().equals(pathname, observedPoolName)) {
            observedPoolName = value;
            count++;
        }
        return count;
    }

    /**
     * Drops a gage the route refers to.
     *
     * @return the number of references dropped
     */
    public int removeGageReference(String pathname, GageType type) {
        return renameGageReference(pathname, "", type);
    }

    /**
     * Renames a table the route refers to.
     *
     * @param data the table, or null to match by name alone
     * @return the number of references changed
     */
    public int renameDataReference(String pathname, String value, DataRecord data) {
        int count = 0;
        if (matchesTable(pathname, storageOutflowTable, data, DataType.STORAGE_OUTFLOW_TABLE)) {
            storageOutflowTable = value;
            count++;
        }
        if (matchesTable(pathname, elevationStorageTable, data, DataType.ELEVATION_STORAGE_TABLE)) {
            elevationStorageTable = value;
            count++;
        }
        if (matchesTable(pathname, elevationAreaTable, data, DataType.ELEVATION_AREA_TABLE)) {
            elevationAreaTable = value;
            count++;
        }
        if (matchesTable(pathname, elevationOutflowTable, data, DataType.STAGE_FLOW_TABLE)) {
            elevationOutflowTable = value;
            count++;
        }
        return count;
    }

    private static boolean matchesTable(String pathname, String name, DataRecord data, DataType type) {
        return (data == null || data.getType() == type) && name != null && !name.isEmpty()
                && DataPaths.pathComparator().equals(pathname, name);
    }

    /**
     * Drops a table the route refers to.
     *
     * @return the number of references dropped
     */
    public int removeDataReference(String pathname, DataRecord data) {
        return renameDataReference(pathname, "", data);
    }

    /**
     * Adds the route's tables to a run's list of the data it reads.
     */
    public void attachGageSeries(DataChangeSet cng) {
        addTableChange(cng, storageOutflowTable, DataType.STORAGE_OUTFLOW_TABLE);
        addTableChange(cng, elevationStorageTable, DataType.ELEVATION_STORAGE_TABLE);
        addTableChange(cng, elevationAreaTable, DataType.ELEVATION_AREA_TABLE);
        addTableChange(cng, elevationOutflowTable, DataType.STAGE_FLOW_TABLE);
    }

    private static void addTableChange(DataChangeSet cng, String name, DataType type) {
        if (name != null && !name.isEmpty()) {
            cng.addChange(new DataChange(cng, name, type, DataStore.getTable(name, type)));
        }
    }

    // ------------------------------------------------------------------
    // Records
    // ------------------------------------------------------------------

    /**
     * Reads the route's properties; the keys a method adds are read by its own override.
     */
    public void readProperties(List<ParameterLine> data) {
        parseProperties(data);
    }

    /**
     * Reads the properties that every route has: the routing curve, its tables, the initial
     * condition and the observed gages. Lines read are marked done.
     */
    protected void parseProperties(List<ParameterLine> data) {
        for (ParameterLine line : data) {
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            String key = line.key.replace(" ", "");
            boolean read = true;
            switch (ParameterType.fromName(key)) {
                case INITIAL_STORAGE -> setInitialValue(StateVariable.STORAGE, UncertaintyParameter.parseHecDouble(line.value));
                case INITIAL_ELEVATION -> setInitialValue(StateVariable.ELEVATION, UncertaintyParameter.parseHecDouble(line.value));
                case INITIAL_OUTFLOW -> setInitialValue(StateVariable.OUTFLOW, UncertaintyParameter.parseHecDouble(line.value));
                default -> read = false;
            }
            if (!read) {
                read = true;
                if (key.equalsIgnoreCase("RoutingCurve")) {
                    targetVariable = RoutingCurveType.fromName(line.value);
                } else if (key.equalsIgnoreCase("Storage-OutflowTable")) {
                    storageOutflowTable = line.value;
                } else if (key.equalsIgnoreCase("Elevation-StorageTable")) {
                    elevationStorageTable = line.value;
                } else if (key.equalsIgnoreCase("Elevation-AreaTable")) {
                    elevationAreaTable = line.value;
                } else if (key.equalsIgnoreCase("Elevation-OutflowTable")) {
                    elevationOutflowTable = line.value;
                } else if (key.equalsIgnoreCase("PrimaryTable")) {
                    primaryTable = DataType.fromName(line.value);
                } else if (key.equalsIgnoreCase("InitialOutflowEqualsInflow")) {
                    if (line.value.equalsIgnoreCase("Yes")) {
                        stateVariable = StateVariable.INFLOW;
                    }
                } else if (key.equalsIgnoreCase("ObservedInflowGage")) {
                    observedInflowName = line.value;
                } else if (key.equalsIgnoreCase("ObservedStorageGage")) {
                    observedStorageName = line.value;
                } else if (key.equalsIgnoreCase("ObservedPoolElevationGage")) {
                    observedPoolName = line.value;
                } else {
                    read = false;
                }
            }
            line.done |= read;
        }
    }

    /**
     * Reads a saved state record: the storage the route ends a compute with.
     *
     * @param firstLine the record's first line, the route's method
     * @return 0
     */
    public int parseRecord(String firstLine, List<ParameterLine> data) {
        setStoredRouteType(OutflowMethod.fromName(firstLine));
        for (ParameterLine line : data) {
            if (line.done) {
                continue;
            }
            if (line.key.equalsIgnoreCase("Storage")) {
                routedStorage = Double.parseDouble(line.value.trim());
                line.done = true;
            } else if (line.key.equalsIgnoreCase("EndRoute")) {
                line.done = true;
                break;
            }
        }
        setDone(true);
        return 0;
    }

    /**
     * Writes the head of a saved state record.
     *
     * @return 0
     */
    public int writeDetails(PrintWriter out) {
        out.println("  Route: " + getRouteType());
        return 0;
    }

    /**
     * Writes the route's properties in the form {@link #parseProperties} reads.
     */
    public synchronized void writeSummary(PrintWriter w) {
        w.println("     Route: " + getRouteType());
        // A route with no curve chosen writes none, as a specified outflow reads only a chosen one.
        if (targetVariable != RoutingCurveType.UNSPECIFIED_TABLE) {
            w.println("     Routing Curve: " + targetVariable);
        }
        writeTable(w, "Storage-Outflow Table", storageOutflowTable);
        writeTable(w, "Elevation-Storage Table", elevationStorageTable);
        writeTable(w, "Elevation-Area Table", elevationAreaTable);
        writeTable(w, "Elevation-Outflow Table", elevationOutflowTable);
        if (primaryTable != null) {
            w.println("     Primary Table: " + primaryTable);
        }
        switch (stateVariable) {
            case STORAGE -> w.println("     Initial Storage: " + storageParameter.getCurrentValue().format(4));
            case ELEVATION -> w.println("     Initial Elevation: " + elevationParameter.getCurrentValue().format(4));
            case OUTFLOW -> w.println("     Initial Outflow: " + outflowParameter.getCurrentValue().format(4));
            case INFLOW -> w.println("     Initial Outflow Equals Inflow: Yes");
        }
        writeTable(w, "Observed Inflow Gage", observedInflowName);
        writeTable(w, "Observed Storage Gage", observedStorageName);
        writeTable(w, "Observed Pool Elevation Gage", observedPoolName);
    }

    private static void writeTable(PrintWriter w, String key, String name) {
        if (name != null && !name.isEmpty()) {
            w.println("     " + key + ": " + name);
        }
    }

    /** @return the method of the saved state record read last */
    public OutflowMethod getStoredRouteType() {
        return storedRouteType;
    }

    /** @param type the method of the saved state record */
    public void setStoredRouteType(OutflowMethod type) {
        storedRouteType = type;
    }

    /** @param value true once a saved state record was read */
    public void setDone(boolean value) {
        done = value;
    }

    /** @return true when a saved state of this route's method was read */
    public boolean hasSavedState() {
        return done && storedRouteType == getRouteType();
    }

    /**
     * Checks the route before a compute.
     *
     * @return the number of problems found
     */
    public int countProblems() {
        int count = 0;
        Object[] args = {targetElement.getName()};
        for (Parameter<?> parameter : getRequiredParameters()) {
            ParameterValue value = (ParameterValue) parameter.getValue();
            if (!value.isDefined() || value.validate() != 0) {
                report(42787, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
        }
        // The pool's curves, which a compute loads first: a table that is missing or doesn't
        // increase is reported here, so the run stops before any element starts.
        try {
            if (routeOutflow() <= 0) {
                count++;
            } else {
                validateCurve();
            }
        } catch (ModelRunException | ModelException e) {
            count++;
        }
        return count;
    }

    // ------------------------------------------------------------------
    // Curves
    // ------------------------------------------------------------------

    /**
     * Loads the pool's curves for a compute.
     */
    public void loadRoutingCurves() {
        curvesLoaded = true;
        try {
            if (routeOutflow() > 0) {
                validateCurve();
            }
        } catch (ModelRunException e) {
            throw new ModelException(e);
        }
    }

    /**
     * Loads the curves and checks them before a compute.
     *
     * @throws ModelRunException when the curves cannot be loaded
     */
    protected void initializeRouting() throws ModelRunException {
        if (routeOutflow() <= 0) {
            throw new ModelRunException();
        }
        validateCurve();
    }

    /**
     * Loads the curves the route's curve type names.
     *
     * @return the number of rows loaded; 0 or less when the curves cannot be had
     * @throws ModelRunException when the curves cannot be loaded
     */
    protected int routeOutflow() throws ModelRunException {
        int result;
        switch (targetVariable) {
            case ELEVATION_STORAGE, ELEVATION_STORAGE_OUTFLOW -> {
                result = loadElevationStorageCurve();
                if (result > 0) {
                    computeAreaFromStorage();
                }
            }
            case ELEVATION_AREA, ELEVATION_AREA_OUTFLOW -> {
                result = loadElevationAreaCurve();
                if (result > 0) {
                    computeStorageFromArea();
                }
            }
            case STORAGE_OUTFLOW -> result = loadStorageOutflowCurve();
            default -> {
                report(40241, new Object[]{targetElement.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                result = -1;
            }
        }
        return result;
    }

    /**
     * Reads a table's two columns, or reports the missing table.
     *
     * @return the columns, or null
     */
    private double[][] readTable(String name, DataType type) {
        RatingTable table = name == null || name.isEmpty() ? null : DataStore.getTable(name, type);
        if (table == null) {
            report(42790, new Object[]{name, targetElement.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }
        HecDoubleArray x = new HecDoubleArray();
        HecDoubleArray y = new HecDoubleArray();
        int count = table.loadValues(x, y);
        double[][] columns = new double[2][count];
        // A table keeps its own units, which need not be the model's.
        double xFactor = toPoolUnits(table.getXUnits());
        double yFactor = toPoolUnits(table.getYUnits());
        for (int i = 0; i < count; i++) {
            columns[0][i] = x.element(i).value() * xFactor;
            columns[1][i] = y.element(i).value() * yFactor;
        }
        return columns;
    }

    /**
     * @param units the units of a table's column
     * @return the factor from those units to the pool's: metres, thousands of cubic or square
     *         metres, and cubic metres per second; 1 for these. The outflow structures read
     *         their tables by it too.
     */
    public static double toPoolUnits(String units) {
        return switch (units == null ? "" : units.toUpperCase()) {
            case "FT" -> 0.3048;
            case "AC-FT", "ACRE-FT" -> 1.23348183754752;
            case "ACRE", "AC" -> 4.0468564224;
            case "CFS" -> 0.028316846592;
            default -> 1.0;
        };
    }

    /**
     * Loads the elevation-storage table; storage is kept in cubic meters.
     *
     * @return the number of rows
     */
    protected int loadElevationStorageCurve() {
        double[][] table = readTable(elevationStorageTable, DataType.ELEVATION_STORAGE_TABLE);
        if (table == null) {
            return -1;
        }
        elevations = table[0];
        storages = scale(table[1], 1000.0);
        areas = new double[0];
        outflows = new double[0];
        return elevations.length;
    }

    /**
     * Loads the elevation-area table; area is kept in square meters.
     *
     * @return the number of rows
     */
    protected int loadElevationAreaCurve() {
        double[][] table = readTable(elevationAreaTable, DataType.ELEVATION_AREA_TABLE);
        if (table == null) {
            return -1;
        }
        elevations = table[0];
        areas = scale(table[1], 1000.0);
        storages = new double[0];
        outflows = new double[0];
        return elevations.length;
    }

    /**
     * Loads the storage-outflow table; the pool then has no elevation or area.
     *
     * @return the number of rows
     */
    protected int loadStorageOutflowCurve() {
        double[][] table = readTable(storageOutflowTable, DataType.STORAGE_OUTFLOW_TABLE);
        if (table == null) {
            return -1;
        }
        storages = scale(table[0], 1000.0);
        outflows = table[1];
        elevations = new double[0];
        areas = new double[0];
        return storages.length;
    }

    /**
     * Loads the outflow column for the storages already loaded, from the storage-outflow table or,
     * without one, from the elevation-outflow table at the curve's elevations.
     *
     * @return the number of rows, or -1 when no outflow table can be had
     */
    protected int loadOutflowCurve() {
        if (!storageOutflowTable.isEmpty() && (elevationOutflowTable.isEmpty()
                || primaryTable != DataType.STAGE_FLOW_TABLE)) {
            double[][] table = readTable(storageOutflowTable, DataType.STORAGE_OUTFLOW_TABLE);
            if (table == null) {
                return -1;
            }
            double[] s = scale(table[0], 1000.0);
            outflows = new double[storages.length];
            for (int i = 0; i < storages.length; i++) {
                outflows[i] = interpolate(s, table[1], storages[i]);
            }
            return outflows.length;
        }
        double[][] table = readTable(elevationOutflowTable, DataType.STAGE_FLOW_TABLE);
        if (table == null) {
            return -1;
        }
        outflows = new double[elevations.length];
        for (int i = 0; i < elevations.length; i++) {
            outflows[i] = interpolate(table[0], table[1], elevations[i]);
        }
        return outflows.length;
    }

    private static double[] scale(double[] values, double factor) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i] * factor;
        }
        return result;
    }

    /**
     * Checks that the curve's leading column increases, or the compute cannot read it.
     */
    protected void validateCurve() {
        double[] lead = elevations.length > 0 ? elevations : storages;
        for (int i = 1; i < lead.length; i++) {
            if (lead[i] <= lead[i - 1]) {
                Object[] args = {targetElement.getName()};
                report(42788, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException("The routing curve of " + targetElement.getName() + " does not increase");
            }
        }
    }

    /**
     * Derives the surface area from the storage: the slope of storage over elevation between the
     * rows around each elevation.
     */
    protected void computeAreaFromStorage() {
        int n = elevations.length;
        areas = new double[n];
        for (int i = 0; i < n && n > 1; i++) {
            int lo = Math.max(0, i - 1);
            int hi = Math.min(n - 1, i + 1);
            areas[i] = (storages[hi] - storages[lo]) / (elevations[hi] - elevations[lo]);
        }
    }

    /**
     * Derives the storage from the surface area by the conic method: the volume between two rows
     * is dh (A1 + A2 + sqrt(A1 A2)) / 3.
     */
    protected void computeStorageFromArea() {
        int n = elevations.length;
        storages = new double[n];
        for (int i = 1; i < n; i++) {
            double a1 = areas[i - 1];
            double a2 = areas[i];
            storages[i] = storages[i - 1] + (elevations[i] - elevations[i - 1]) * (a1 + a2 + Math.sqrt(a1 * a2)) / 3.0;
        }
    }

    /**
     * Loads the curves when a caller reads them before a compute has; a curve that cannot be
     * loaded stays empty, and its problem is reported.
     */
    private void ensureCurves() {
        if (!curvesLoaded) {
            try {
                loadRoutingCurves();
            } catch (ModelException e) {
                // The check before a compute reports the curve; a reader sees it empty.
            }
        }
    }

    /** @return the curve's elevations, or an empty array when the pool has none */
    public double[] getElevations() {
        ensureCurves();
        return elevations;
    }

    /** @return the curve's storages in cubic meters */
    public double[] getStorages() {
        ensureCurves();
        return storages;
    }

    /**
     * @param elevation a pool elevation
     * @return the storage in cubic meters
     */
    public double getStorage(double elevation) {
        ensureCurves();
        return toStorage(elevation);
    }

    /**
     * @return the interpolation the curves are read with: straight lines between rows
     */
    public UnivariateInterpolator getInterpolator() {
        return new LinearInterpolator();
    }

    /**
     * Reads y at x along straight lines between the rows; beyond the rows the end segment is
     * extended.
     */
    protected static double interpolate(double[] x, double[] y, double value) {
        int n = Math.min(x.length, y.length);
        if (n == 0) {
            return MISSING;
        }
        if (n == 1) {
            return y[0];
        }
        int i = 1;
        while (i < n - 1 && x[i] < value) {
            i++;
        }
        double dx = x[i] - x[i - 1];
        return dx == 0.0 ? y[i] : y[i - 1] + (y[i] - y[i - 1]) * (value - x[i - 1]) / dx;
    }

    /** @return true when the pool's curve gives elevations */
    protected boolean isElevationOutput() {
        return elevations.length > 0;
    }

    /** @return true when the pool's curve gives surface areas */
    protected boolean isAreaOutput() {
        return areas.length > 0;
    }

    /**
     * @param storage a storage in cubic meters
     * @return the pool elevation, or the missing value when the pool has no elevations
     */
    public double toElevation(double storage) {
        return isElevationOutput() ? interpolate(storages, elevations, storage) : MISSING;
    }

    /**
     * @param elevation a pool elevation
     * @return the storage in cubic meters
     */
    public double toStorage(double elevation) {
        return interpolate(elevations, storages, elevation);
    }

    /**
     * @param storage a storage in cubic meters
     * @return the surface area in square meters, or the missing value when the pool has none
     */
    public double toArea(double storage) {
        return isAreaOutput() ? interpolate(storages, areas, storage) : MISSING;
    }

    /**
     * @param elevation a pool elevation
     * @return the surface area in square meters, or the missing value when the pool has none
     */
    public double computeArea(double elevation) {
        ensureCurves();
        return isAreaOutput() ? interpolate(elevations, areas, elevation) : MISSING;
    }

    /**
     * The storage that an initial condition's value stands for.
     *
     * @param variable the quantity the value gives
     * @param target its value
     * @return the storage in cubic meters; infinite beyond the ends of the curve
     */
    public double getValue(StateVariable variable, ParameterValue target) {
        double value = target.getSiValue().value();
        switch (variable) {
            case STORAGE:
                return 1000.0 * value;
            case ELEVATION:
                return beyondCurve(elevations, value, toStorage(value));
            case OUTFLOW:
                return beyondCurve(outflows, value, interpolate(outflows, storages, value));
            default:
                return MISSING;
        }
    }

    private static double beyondCurve(double[] column, double value, double storage) {
        if (column.length == 0 || value < column[0]) {
            return Double.NEGATIVE_INFINITY;
        }
        if (value > column[column.length - 1]) {
            return Double.POSITIVE_INFINITY;
        }
        return storage;
    }

    // ------------------------------------------------------------------
    // Compute
    // ------------------------------------------------------------------

    /**
     * The inflow of the reservoir: its inflow series and a lateral inflow series.
     */
    public final class Inflow {

        /**
         * @return the inflow of a step as the trapezoidal storage update takes it: the sum of
         *         the inflows at the step's start and end
         */
        public double valueAt(TimeStep ts) {
            return inflowSeries == null ? 0.0 : inflowSeries.getStartValue(ts) + inflowSeries.getEndValue(ts);
        }

        /**
         * @return the lateral inflow of a step as the trapezoidal storage update takes it: the
         *         sum of its values at the step's start and end, 0 without one
         */
        public double lateralValueAt(TimeStep ts) {
            return lateralSeries == null ? 0.0 : lateralSeries.getStartValue(ts) + lateralSeries.getEndValue(ts);
        }

        /**
         * @return the total inflow at the start of a step
         */
        public double getStartValue(TimeStep ts) {
            return inflowSeries.getStartValue(ts) + (lateralSeries == null ? 0.0 : lateralSeries.getStartValue(ts));
        }

        /**
         * @return the total inflow at the end of a step
         */
        public double getEndValue(TimeStep ts) {
            return (inflowSeries == null ? 0.0 : inflowSeries.getEndValue(ts))
                    + (lateralSeries == null ? 0.0 : lateralSeries.getEndValue(ts));
        }
    }

    /** @return the reservoir's inflow */
    public Inflow getInflowSeries() {
        return inflow;
    }

    /** @return the outflow series, in cubic meters per second */
    public ManagedTimeSeries getOutflowSeries() {
        return outflowSeries;
    }

    /** @return the storage series, in thousands of cubic meters */
    public ManagedTimeSeries getStorageSeries() {
        return storageSeries;
    }

    /**
     * Mixes the sediment the pool gained over a step into its storage: each class's gain over the
     * storage the route computed for the step is the concentration it adds to the pool.
     *
     * @param gained the sediment the pool gained, by class, in tonnes
     * @param storage the pool's storage at the step's end, in thousands of cubic meters
     * @param time the step's end
     * @param concentration receives the added concentration, by class, in tonnes per thousand
     *        cubic meters; none for an empty pool
     */
    public void routeSediment(GrainClassValues gained, double storage, LocalDateTime time, GrainClassValues concentration) {
        for (int i = 0; i < gained.size(); i++) {
            concentration.set(i, storage > 0.0 ? gained.get(i) / storage : 0.0);
        }
    }

    /** @return the pool elevation series */
    public ManagedTimeSeries getElevationSeries() {
        return elevationSeries;
    }

    /** @return the surface area series, in thousands of square meters */
    public ManagedTimeSeries getAreaSeries() {
        return areaSeries;
    }

    /**
     * @return the result series of the last compute; area and elevation only where the curve
     *         gives them
     */
    public List<HmsTimeSeries> getTimeSeries() {
        List<HmsTimeSeries> result = new ArrayList<>();
        addWindowed(result, storageSeries, SeriesType.STORAGE);
        if (isElevationOutput()) {
            addWindowed(result, elevationSeries, SeriesType.RESERVOIR_ELEVATION);
        }
        if (isAreaOutput()) {
            addWindowed(result, areaSeries, SeriesType.UNKNOWN);
        }
        return result;
    }

    private static void addWindowed(List<HmsTimeSeries> result, ManagedTimeSeries series, SeriesType type) {
        HmsTimeSeries windowed = series.getWindowedSeries();
        if (windowed != null) {
            windowed.setDescriptor(SeriesDescriptor.of(type));
            result.add(windowed);
        }
    }

    /**
     * Sets the window of the result series.
     */
    public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int interval) {
        outflowSeries.setTimeWindow(startTime, endTime, interval);
        storageSeries.setTimeWindow(startTime, endTime, interval);
        elevationSeries.setTimeWindow(startTime, endTime, interval);
        areaSeries.setTimeWindow(startTime, endTime, interval);
    }

    /**
     * Prepares a compute: the counters are cleared.
     */
    public void prepare() {
        // The pool's series write in the model's unit system, as the element's own series do: a
        // forecast's second leg writes their first leg's values when it moves their window.
        for (ManagedTimeSeries series : List.of(outflowSeries, storageSeries, elevationSeries, areaSeries)) {
            series.setOutputUnitSystem(targetElement.getUnitSystem());
        }
        curvesLoaded = false;
        negativeInflowCount = 0;
        curveLimitCount = 0;
    }

    /**
     * Counts a negative inflow that was replaced with zero.
     */
    protected void recordNegativeInflow(double value) {
        negativeInflowCount++;
    }

    /**
     * Reports the counts of the compute's warnings.
     */
    public void reportWarnings() {
        Object[] args = {Integer.toString(negativeInflowCount), targetElement.getName()};
        if (negativeInflowCount > 0) {
            report(42791, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        if (curveLimitCount > 0) {
            args[0] = Integer.toString(curveLimitCount);
            report(42792, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
    }

    /**
     * @return true when the basin model replaces missing flows with zero
     */
    protected boolean allowsZeroFill() {
        BasinModel model = getModel();
        return model != null && model.isMissingFlowToZero();
    }

    /** @return false; a route that reads no inflow says so */
    public boolean hasNoInflowData() {
        return false;
    }

    /** @return false; a route whose outflow is given, not routed, says so */
    public boolean isOutflowRoute() {
        return false;
    }

    /** @return the storage the last routed step ended with, in cubic meters */
    public double getStorage() {
        return routedStorage;
    }

    /**
     * Sets the state at the start of the compute from the initial condition, or from the saved
     * state when a calibration starts from it. A missing inflow at the start takes the first
     * step's inflow, as the reservoir starts with the flow that arrives.
     *
     * @param ts the first step
     * @param isCalibration true to start from the saved state where one was read
     */
    public void initStorage(TimeStep ts, boolean isCalibration) {
        loadRoutingCurves();
        double startInflow = inflowSeries.getStartValue(ts);
        if (startInflow == MISSING || Double.isNaN(startInflow)) {
            startInflow = inflowSeries.getEndValue(ts);
            inflowSeries.setStartValue(ts, startInflow);
        }
        double storage;
        if (isCalibration && hasSavedState()) {
            storage = routedStorage;
        } else if (stateVariable == StateVariable.INFLOW) {
            storage = storageForOutflow(startInflow, ts);
        } else {
            UncertaintyParameter parameter = switch (stateVariable) {
                case ELEVATION -> elevationParameter;
                case OUTFLOW -> outflowParameter;
                default -> storageParameter;
            };
            storage = getValue(stateVariable, parameter.getCurrentValue());
            if (Double.isInfinite(storage)) {
                Object[] args = {targetElement.getName()};
                report(storage < 0 ? 42782 : 42783, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException("The initial condition of " + targetElement.getName() + " lies beyond its routing curve");
            }
        }
        setStartState(ts, storage);
    }

    /**
     * Sets the state at the start of a step from a value of a state variable.
     */
    public void setStateFromValue(TimeStep ts, StateVariable variable, ParameterValue target) {
        double storage = getValue(variable, target);
        if (Double.isInfinite(storage)) {
            throw new ModelException("The state of " + targetElement.getName() + " lies beyond its routing curve");
        }
        setStartState(ts, storage);
    }

    /**
     * Starts a later leg of the compute, such as the one after a forecast time, from the storage
     * the leg before ended with: the series of the new window hold no start of their own.
     *
     * @param ts the first step of the leg
     */
    public void continueStorage(TimeStep ts) {
        setStartState(ts, routedStorage);
    }

    /**
     * Writes the start of a step's series for a storage.
     */
    protected void setStartState(TimeStep ts, double storage) {
        routedStorage = storage;
        storageSeries.setStartValue(ts, storage / 1000.0);
        outflowSeries.setStartValue(ts, outflowAt(storage, ts));
        if (isElevationOutput()) {
            elevationSeries.setStartValue(ts, toElevation(storage));
        }
        if (isAreaOutput()) {
            areaSeries.setStartValue(ts, toArea(storage) / 1000.0);
        }
    }

    /**
     * The storage whose outflow is a flow, found on the route's storage-outflow relation.
     */
    private double storageForOutflow(double flow, TimeStep ts) {
        double lo = storages.length > 0 ? storages[0] : 0.0;
        double hi = storages.length > 0 ? storages[storages.length - 1] : 0.0;
        for (int i = 0; i < 200 && hi - lo > 1.0e-9 * Math.max(1.0, hi); i++) {
            double mid = 0.5 * (lo + hi);
            if (outflowAt(mid, ts) < flow) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return 0.5 * (lo + hi);
    }

    /**
     * The outflow of the route at a storage during a step.
     *
     * @param storage the storage in cubic meters
     * @param ts the step
     * @return the outflow in cubic meters per second
     */
    protected double outflowAt(double storage, TimeStep ts) {
        return outflows.length == 0 ? 0.0 : Math.max(0.0, interpolate(storages, outflows, storage));
    }

    /**
     * Routes a step by the level-pool water budget: the storage at the step's end is the one whose
     * storage indication 2 S / dt + O equals I1 + I2 + 2 S1 / dt - O1. The storage indication
     * grows with storage, so it is found by bisection between no storage and the storage that
     * holds all the step's water.
     */
    public void routeStep(TimeStep ts) {
        double dt = 60.0 * ts.getMinutes();
        double i1 = inflow.getStartValue(ts);
        double i2 = inflow.getEndValue(ts);
        if (i2 < 0.0) {
            recordNegativeInflow(i2);
            i2 = 0.0;
        }
        double s1 = storageSeries.getStartValue(ts) * 1000.0;
        double o1 = outflowSeries.getStartValue(ts);
        beginStep(ts, s1);
        double rhs = Math.max(0.0, i1) + i2 + 2.0 * (s1 - stepLoss(ts, s1)) / dt - o1;
        double lo = 0.0;
        double hi = Math.max(rhs * dt / 2.0, 0.0);
        double s2 = lo;
        if (hi > 0.0) {
            for (int i = 0; i < 200; i++) {
                double mid = 0.5 * (lo + hi);
                if (2.0 * mid / dt + outflowAt(mid, ts) < rhs) {
                    lo = mid;
                } else {
                    hi = mid;
                }
                if (hi - lo <= 1.0e-12 * Math.max(1.0, hi)) {
                    break;
                }
            }
            s2 = 0.5 * (lo + hi);
        }
        if (storages.length > 0 && s2 > storages[storages.length - 1]) {
            curveLimitCount++;
        }
        double o2 = Math.max(0.0, rhs - 2.0 * s2 / dt);
        routedStorage = s2;
        storageSeries.setEndValue(ts, s2 / 1000.0);
        outflowSeries.setEndValue(ts, o2);
        writeOutputs(ts);
        finishStep(ts, s2);
    }

    /**
     * Prepares a step before it is routed; the base route has nothing to prepare.
     *
     * @param ts the step
     * @param storage the storage at the step's start, in cubic meters
     */
    protected void beginStep(TimeStep ts, double storage) {
    }

    /**
     * The volume the pool loses during a step apart from its outflow; none for the base route.
     *
     * @param ts the step
     * @param storage the storage at the step's start, in cubic meters
     * @return the volume in cubic meters
     */
    protected double stepLoss(TimeStep ts, double storage) {
        return 0.0;
    }

    /**
     * Ends a routed step; the base route keeps nothing more.
     *
     * @param ts the step
     * @param storage the storage at the step's end, in cubic meters
     */
    protected void finishStep(TimeStep ts, double storage) {
    }

    /**
     * Writes the elevation and area at the end of a step from the storage.
     */
    protected void writeOutputs(TimeStep ts) {
        if (isElevationOutput()) {
            elevationSeries.setEndValue(ts, toElevation(routedStorage));
        }
        if (isAreaOutput()) {
            areaSeries.setEndValue(ts, toArea(routedStorage) / 1000.0);
        }
    }

    /**
     * @return the outflow at the end of a step
     */
    public double getOutflow(TimeStep ts) {
        return outflowSeries.getEndValue(ts);
    }

    /**
     * @return the inflow at the end of a step
     */
    public double getInflow(TimeStep ts) {
        return inflow.getEndValue(ts);
    }

    /**
     * @return true when the route needs another pass over the window; the base route never does
     */
    public boolean hasPendingWork() {
        return false;
    }

    /** @return false; only methods with monthly evaporation say otherwise */
    public boolean isMonthlyEvaporation() {
        return false;
    }

    /** @return the evaporation method, or null for a route without one */
    public ReservoirEvaporation getEvaporation() {
        return null;
    }
}
