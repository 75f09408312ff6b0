package hms.model.basin.routing;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;
import hms.model.data.DataRecord;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the routing methods of a reach. The reach hands its inflow of each step to
 * {@link #route(TimeStep, double)}, which returns the outflow at the end of the step. The first
 * step starts from the initial condition: the inflow at the start is taken equal to the first
 * inflow, and the outflow at the start is set by the method's {@link RoutingState}. Parameters
 * are kept in the units the .basin file writes them in and computed in SI units: flows in m3/s,
 * lengths in m and times in seconds.
 */
public abstract class RoutingMethod {

    /** Posted when a parameter is missing or out of its range: the parameter and the reach. */
    static final int INVALID_PARAMETER = 41200;
    /** Posted when a table cannot be found or read: the table and the reach. */
    static final int INVALID_TABLE = 41201;

    /** The reach that routes through this method. */
    protected ReachElement reach;
    private final RoutingState state;
    private final Map<RoutingParameter, UncertaintyParameter> parameters = new LinkedHashMap<>();
    private final List<RoutingComponentAdapter> listeners = new ArrayList<>();
    private boolean started;
    private double lastInflow;
    private double lastOutflow;

    /**
     * @param reach the reach that routes through the method
     * @param hasInitialCondition true when the method starts from an initial outflow
     */
    protected RoutingMethod(ReachElement reach, boolean hasInitialCondition) {
        this.reach = reach;
        state = hasInitialCondition ? new RoutingState(getPrecision()) : null;
    }

    /**
     * Creates a method with unset parameters. No routing, and a method of no known kind, pass the
     * inflow on unchanged.
     *
     * @param method the kind of method
     * @param reach the reach that routes through it
     * @return the method
     */
    public static RoutingMethod create(RouteMethod method, ReachElement reach) {
        return switch (method) {
            case LAG -> new LagRouting(reach);
            case LAG_AND_K -> new LagAndKRouting(reach);
            case MODIFIED_PULS -> new ModifiedPulsRouting(reach);
            case MUSKINGUM -> new MuskingumRouting(reach);
            case MUSKINGUM_CUNGE, MUSK_CUNGE_8PT, MUSK_CUNGE_STD -> new MuskingumCungeRouting(reach);
            case NORMAL_DEPTH -> new NormalDepthRouting(reach);
            case STRADDLE_STAGGER -> new StraddleStaggerRouting(reach);
            case KINEMATIC_WAVE_ROUTE -> new KinematicWaveRouting(reach);
            default -> new RoutingMethod(reach, false) {
                @Override
                public RouteMethod getMethodType() {
                    return method;
                }

                @Override
                protected double advance(double seconds, double inflowStart, double inflowEnd, double outflowStart) {
                    return inflowEnd;
                }
            };
        };
    }

    /**
     * Copies a method for another reach: the copy reads the records that the method writes.
     *
     * @param source the method copied
     * @param reach the reach of the copy
     * @return the copy
     */
    public static RoutingMethod copy(RoutingMethod source, ReachElement reach) {
        RoutingMethod copy = create(source.getMethodType(), reach);
        StringWriter text = new StringWriter();
        try (PrintWriter writer = new PrintWriter(text)) {
            source.writeRecords(writer);
        }
        copy.readRecords(text.toString().lines().map(line -> ParameterLine.parse(line, true, false)).toList());
        return copy;
    }

    /** @return the kind of the method */
    public abstract RouteMethod getMethodType();

    /** @return the reach that routes through the method, or null for a template */
    public ReachElement getReach() {
        return reach;
    }

    /** @return the kind of the method; see getMethodType */
    public RouteMethod getRouteMethod() {
        return getMethodType();
    }

    /** @return the initial condition, or null for a method that starts from none */
    public RoutingState getState() {
        return state;
    }

    /** @return how the initial outflow is set; a method without initial condition passes its inflow */
    public InitialConditionType getOutflowKind() {
        return state == null ? InitialConditionType.INFLOW_EQUALS_OUTFLOW : state.getType();
    }

    /** @return how the initial outflow is set; see getOutflowKind */
    public InitialConditionType getSpecification() {
        return getOutflowKind();
    }

    /** @return how the initial outflow is set; see getOutflowKind */
    public InitialConditionType getOutflowType() {
        return getOutflowKind();
    }

    /**
     * Sets how the initial outflow is set; a method without initial condition ignores it.
     *
     * @param type the initial condition
     */
    public void setInitialCondition(InitialConditionType type) {
        if (state != null && state.getType() != type) {
            state.setType(type);
            notifyChanged("Initial Condition");
        }
    }

    /** @return the method's own parameters, in the order the file writes them */
    public List<Parameter<?>> getParameters() {
        return new ArrayList<>(parameters.values());
    }

    /**
     * @param parameter a parameter of the method or of its initial condition
     * @return its value, or an unset value for a parameter the method does not have
     */
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        return valueOf(parameter.getType());
    }

    /**
     * @param type a parameter of the method or of its initial condition
     * @return its value, or an unset value for a parameter the method does not have
     */
    public ParameterValue getValue(RoutingParameter type) {
        return valueOf(type);
    }

    /**
     * @param type a parameter
     * @return its value, or an unset value for a parameter the method does not have
     */
    protected final ParameterValue valueOf(Object type) {
        UncertaintyParameter own = find(type);
        return own == null ? new ParameterValue() : own.getValue();
    }

    /**
     * Sets a parameter from its text, in the reach's unit system, and tells the listeners. Text
     * that is no number or out of the parameter's range is refused, and the value stays as it was.
     *
     * @param type the parameter
     * @param text its value
     * @return 0 on success, -1 when the method has no such parameter, else the status of the
     *     refused text: -3 for no number, -1 or 1 for out of range
     */
    public int setValue(RoutingParameter type, String text) {
        UncertaintyParameter parameter = find(type);
        if (parameter == null) {
            return -1;
        }
        ParameterValue value = new ParameterValue(parameter.getValue());
        int result = value.setValue(text, getPrecision());
        if (result == 0) {
            parameter.getValue().setValue(value);
            notifyChanged(type);
        }
        return result;
    }

    /**
     * Sets a parameter of the method to a number in the reach's unit system, as an uncertainty
     * analysis or an optimization trial does, and tells the listeners.
     *
     * @param parameter a parameter of the method's kind
     * @param value the new value
     * @return 0 on success, -1 when the method has no such parameter
     */
    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        UncertaintyParameter own = find(parameter.getType());
        if (own == null) {
            return -1;
        }
        own.setHecDouble(value);
        notifyChanged(own.getType().getInternalName());
        return 0;
    }

    private UncertaintyParameter find(Object type) {
        if (state != null && type == RoutingParameter.INITIAL_OUTFLOW) {
            return state.getInitialOutflow();
        }
        return parameters.get(type);
    }

    /**
     * Creates a parameter of the method, unset, in the reach's unit system.
     *
     * @param type the parameter
     * @return the parameter
     */
    protected final UncertaintyParameter addParameter(RoutingParameter type) {
        ParameterValue value = type.createValue(getPrecision());
        value.setUnitSystem(reach == null ? 2 : reach.getUnitSystem());
        UncertaintyParameter parameter = new UncertaintyParameter(type, value);
        parameters.put(type, parameter);
        return parameter;
    }

    /**
     * @param type a parameter of the method
     * @param fallback the value when the parameter is unset
     * @return the value in SI units
     */
    protected final double value(RoutingParameter type, double fallback) {
        UncertaintyParameter parameter = find(type);
        if (parameter == null || !parameter.getValue().isDefined()) {
            return fallback;
        }
        return parameter.getValue().getSiValue().value();
    }

    /**
     * A method checks only the parameters it needs; the others may stay unset.
     *
     * @param type a parameter of the method
     * @return true when the compute needs the parameter
     */
    protected boolean isRequired(RoutingParameter type) {
        return true;
    }

    private int getPrecision() {
        return reach == null ? 2 : reach.getDecimals();
    }

    /** @return the name of the reach, for messages */
    protected String getReachName() {
        return reach == null ? "" : reach.getName();
    }

    /**
     * Posts a message on the reach.
     *
     * @param code the message number
     * @param level the severity
     * @param args the message's arguments
     */
    protected void post(int code, ErrorLevel level, Object... args) {
        if (reach != null) {
            reach.postMessage(code, args, level, ErrorDestination.DISPLAYLIST);
        }
    }

    // ---------------------------------------------------------------- tables

    /**
     * Reads a paired data table of the project, converted to SI units. A column whose units are
     * US customary is converted by its dimension; volumes come back in m3, not 1000 m3.
     *
     * @param name the table's name
     * @param type the table's type
     * @param x the dimension of the x column
     * @param y the dimension of the y column
     * @return the x and the y column, or null, with a message posted, when the table cannot be
     *         found or holds no rows
     */
    protected double[][] loadTable(String name, DataType type, UnitDimension x, UnitDimension y) {
        DataRecord record = name == null || name.isBlank() ? null : DataStore.find(name, type);
        if (!(record instanceof RatingTable table) || table.getRowCount() == 0) {
            post(INVALID_TABLE, ErrorLevel.ERROR, name, getReachName());
            return null;
        }
        HecDoubleArray xs = new HecDoubleArray();
        HecDoubleArray ys = new HecDoubleArray();
        int rows = table.loadValues(xs, ys);
        double[][] columns = new double[2][rows];
        for (int i = 0; i < rows; i++) {
            columns[0][i] = toSi(xs.element(i).value(), x, table.getXUnits());
            columns[1][i] = toSi(ys.element(i).value(), y, table.getYUnits());
        }
        return columns;
    }

    private static double toSi(double value, UnitDimension dimension, String units) {
        String label = units == null ? "" : units.toUpperCase();
        boolean us = label.contains("FT") || label.contains("CFS") || label.contains("AC");
        double si = us ? dimension.toSi(value) : value;
        return dimension == UnitDimension.VOLUME_LARGE ? si * 1000.0 : si;
    }

    /**
     * Reads a table by straight lines between its rows.
     *
     * @param x the x column, increasing
     * @param y the y column
     * @param value the x value
     * @param extrapolate true to extend the first and last segments past the rows; the end values
     *        hold otherwise
     * @return the y value
     */
    static double interpolate(double[] x, double[] y, double value, boolean extrapolate) {
        int n = x.length;
        if (n == 1) {
            return y[0];
        }
        if (!extrapolate && value <= x[0]) {
            return y[0];
        }
        if (!extrapolate && value >= x[n - 1]) {
            return y[n - 1];
        }
        int i = 1;
        while (i < n - 1 && x[i] < value) {
            i++;
        }
        double span = x[i] - x[i - 1];
        return span == 0.0 ? y[i] : y[i - 1] + (y[i] - y[i - 1]) * (value - x[i - 1]) / span;
    }

    // ---------------------------------------------------------------- records

    /**
     * Reads the method's records: its initial condition, its parameters, and what
     * {@link #readRecord(ParameterLine)} takes. Lines already done are skipped; lines read are
     * marked done.
     *
     * @param lines the lines of the reach's block
     */
    public void readRecords(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            UncertaintyParameter parameter = find(RoutingParameter.fromKey(line.key));
            if (parameter != null) {
                parameter.getValue().setValue(line.value, getPrecision());
                line.done = true;
            } else if (state != null && line.key.equalsIgnoreCase("InitialCondition")) {
                state.setType(InitialConditionType.fromName(line.value));
                line.done = true;
            } else if (readRecord(line)) {
                line.done = true;
            }
        }
    }

    /**
     * Reads a record that is no numeric parameter, such as a table name or a flag.
     *
     * @param line a line not yet done, with its key blanks removed
     * @return true when the line was the method's
     */
    protected boolean readRecord(ParameterLine line) {
        return false;
    }

    /**
     * Writes the method's records, as {@link #readRecords(List)} reads them.
     *
     * @param writer the .basin file
     */
    public void writeRecords(PrintWriter writer) {
        if (state != null) {
            writer.println("     Initial Condition: " + state.getType());
            if (state.getType() == InitialConditionType.SPECIFIED_OUTFLOW) {
                state.getInitialOutflow().printTo(writer);
            }
        }
        for (UncertaintyParameter parameter : parameters.values()) {
            parameter.printTo(writer);
        }
        writeOtherRecords(writer);
    }

    /**
     * Writes the records that are no numeric parameter.
     *
     * @param writer the .basin file
     */
    protected void writeOtherRecords(PrintWriter writer) {
    }

    // ---------------------------------------------------------------- compute

    /**
     * Checks the parameters the compute needs: each must be set and in its range, and a specified
     * initial outflow must be set.
     *
     * @return the number of errors, each posted on the reach
     */
    public int validate() {
        int errors = 0;
        for (Map.Entry<RoutingParameter, UncertaintyParameter> entry : parameters.entrySet()) {
            ParameterValue value = entry.getValue().getValue();
            if (isRequired(entry.getKey()) && (!value.isDefined() || value.validate() != 0)) {
                post(INVALID_PARAMETER, ErrorLevel.ERROR, entry.getKey().getInternalName(), getReachName());
                errors++;
            }
        }
        if (state != null && state.getType() == InitialConditionType.SPECIFIED_OUTFLOW
                && !state.getInitialOutflow().getValue().isDefined()) {
            post(INVALID_PARAMETER, ErrorLevel.ERROR, RoutingParameter.INITIAL_OUTFLOW.getInternalName(), getReachName());
            errors++;
        }
        return errors;
    }

    /**
     * Prepares a compute: the next step starts again from the initial condition.
     */
    public void initialize() {
        started = false;
    }

    /**
     * @param inflow the inflow at the start of the compute, in m3/s
     * @return the outflow at the start of the compute, as the initial condition gives it, in m3/s
     */
    public double startOutflow(double inflow) {
        return state == null ? inflow : state.startOutflow(inflow);
    }

    /**
     * Routes one step. The first step after {@link #initialize()} starts from the initial
     * condition.
     *
     * @param time the step
     * @param inflow the inflow at the end of the step, in m3/s
     * @return the outflow at the end of the step, in m3/s
     */
    public double route(TimeStep time, double inflow) {
        if (!started) {
            started = true;
            // The first step starts from the inflow at its start, which the reach has summed.
            lastInflow = reach == null ? inflow : reach.getCombinedInflowSeries().getStartValue(time);
            lastOutflow = startOutflow(lastInflow);
            start(time, lastInflow, lastOutflow);
        }
        double outflow = advance(time.getIntervalMinutes() * 60.0, lastInflow, inflow, lastOutflow);
        lastInflow = inflow;
        lastOutflow = outflow;
        return outflow;
    }

    /**
     * Sets the method's state at the start of the compute, before its first step.
     *
     * @param first the first step
     * @param inflow the inflow at the start, in m3/s
     * @param outflow the outflow at the start, in m3/s
     */
    protected void start(TimeStep first, double inflow, double outflow) {
    }

    /**
     * Routes one step.
     *
     * @param seconds the length of the step
     * @param inflowStart the inflow at the start of the step, in m3/s
     * @param inflowEnd the inflow at the end of the step, in m3/s
     * @param outflowStart the outflow at the start of the step, in m3/s
     * @return the outflow at the end of the step, in m3/s
     */
    protected abstract double advance(double seconds, double inflowStart, double inflowEnd, double outflowStart);

    // ---------------------------------------------------------------- listeners

    /** @param listener told of the method's changes */
    void addListener(RoutingComponentAdapter listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** @param listener no longer told of the method's changes */
    void removeListener(RoutingComponentAdapter listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** @return a snapshot of the listeners, so a callback may remove itself */
    protected List<RoutingComponentAdapter> getListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Marks the reach modified and tells the listeners that a parameter changed.
     *
     * @param type the parameter
     */
    protected void notifyChanged(RoutingParameter type) {
        notifyChanged(type.getInternalName());
    }

    /**
     * Marks the reach modified and tells the listeners that a value changed.
     *
     * @param name the internal name of what changed
     */
    protected void notifyChanged(String name) {
        if (reach != null) {
            reach.setModified();
        }
        for (RoutingComponentAdapter listener : getListeners()) {
            listener.onChange(StringUtil.removeBlanks(name));
        }
    }
}
