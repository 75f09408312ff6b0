package hms.model.basin.baseflow;

import hec.heclib.util.HecDouble;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.TriState;
import hms.model.ModelOption;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.UncertaintyParameter;
import hms.model.basin.DoubleProperty;
import hms.model.basin.ParameterMap;
import hms.model.basin.PropertyContainer;
import hms.model.basin.Subbasin;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the baseflow methods whose inputs are a flat list of parameters: bounded recession,
 * monthly constant and nonlinear Boussinesq. It keeps the parameters, the baseflow carried from
 * step to step, and the reading, writing and lookup that all of them share. The initial baseflow
 * is given either as a flow or as a flow per unit of subbasin area; whichever was set last
 * decides, as for the recession method.
 */
public abstract class ParameterBaseflow extends Baseflow {

    /** The parameters of the method, in the order they are listed and written. */
    protected final List<UncertaintyParameter> parameters = new ArrayList<>();

    /** YES when the initial baseflow is given per unit area, NO when it is a flow. */
    protected TriState baseflowMode = TriState.NO;

    /** The baseflow at the end of the last routed step. */
    protected double baseflow = -Float.MAX_VALUE;

    /** The baseflow read from a state block, used when a run starts from a previous one. */
    protected final ParameterValue savedBaseflow = new ParameterValue();

    /**
     * @param subbasin the subbasin the baseflow belongs to
     * @param specs the parameter templates of the method, copied at the subbasin's precision
     */
    protected ParameterBaseflow(Subbasin subbasin, List<UncertaintyParameter> specs) {
        super(subbasin);
        int precision = subbasin.getPrecision();
        for (UncertaintyParameter spec : specs) {
            parameters.add(new UncertaintyParameter(spec, precision));
            // Values are entered, and read from the file, in the model's units.
            parameters.get(parameters.size() - 1).getValue().setUnitSystem(subbasin.getUnitSystem());
        }
    }

    /**
     * @return the key of the initial baseflow given as a flow, or null when the method has none
     */
    protected abstract ModelOption initialFlowKey();

    /**
     * @return the key of the initial baseflow given per unit area, or null when the method has none
     */
    protected abstract ModelOption initialRatioKey();

    /**
     * Finds a parameter of this method.
     *
     * @param key the parameter's key
     * @return the parameter, or null when the method has no such parameter
     */
    protected UncertaintyParameter find(ModelOption key) {
        for (UncertaintyParameter p : parameters) {
            if (p.getOption() == key) {
                return p;
            }
        }
        return null;
    }

    /**
     * @param key the parameter's key
     * @return the parameter's current value, in SI units
     */
    protected double valueOf(ModelOption key) {
        return find(key).getValue().getSiValue().value();
    }

    /**
     * Sets a parameter; setting one of the two initial values also chooses which one is used.
     *
     * @param key the parameter's key
     * @param value the new value
     * @return 0 on success
     */
    public int setParameterValue(ModelOption key, HecDouble value) {
        int result = setParameter(find(key), value);
        if (key == initialFlowKey()) {
            baseflowMode = TriState.NO;
        } else if (key == initialRatioKey()) {
            baseflowMode = TriState.YES;
        }
        return result;
    }

    /**
     * @return true when the initial baseflow is given per unit area
     */
    public boolean usesFlowRatio() {
        return baseflowMode.matches(TriState.YES);
    }

    /**
     * The parameters in use: the initial value of the other mode is left out.
     *
     * @return the parameters in use, in order
     */
    protected List<UncertaintyParameter> activeParameters() {
        List<UncertaintyParameter> list = new ArrayList<>();
        for (UncertaintyParameter p : parameters) {
            ModelOption key = p.getOption();
            boolean unused = usesFlowRatio() ? key == initialFlowKey() : key == initialRatioKey();
            if (!unused) {
                list.add(p);
            }
        }
        return list;
    }

    @Override
    public void updateBaseflow(boolean usePreviousRun) {
        if (usePreviousRun && hasRecords() && getCurrentMethod().equals(getComponentType())) {
            baseflow = savedBaseflow.value();
        } else if (initialFlowKey() == null) {
            baseflow = 0.0;
        } else if (usesFlowRatio()) {
            // A ratio of 0.5 per unit of area over 200 units of area starts at 100.
            baseflow = valueOf(initialRatioKey()) * getSubbasin().getArea().getSiValue().value();
        } else {
            baseflow = valueOf(initialFlowKey());
        }
    }

    @Override
    public double computeBaseflow(TimeStep ts) {
        // The value of the last routed step; routeBaseflow advances it.
        return baseflow;
    }

    @Override
    public synchronized void copyStateFrom(Baseflow source) {
        // Only a component of the same method supplies values; others are ignored.
        if (source.getComponentType().equals(getComponentType())) {
            ParameterBaseflow other = (ParameterBaseflow) source;
            for (UncertaintyParameter p : other.parameters) {
                setParameter(find(p.getOption()), p.getValue().getHecDoubleCopy());
            }
            baseflowMode = other.baseflowMode;
        }
    }

    @Override
    protected void notifyParameterChanged(Parameter<?> param) {
        super.onParameterChanged(param);
    }

    @Override
    public synchronized void writeState(PrintWriter out) {
        super.writeState(out);
        for (UncertaintyParameter p : activeParameters()) {
            p.printTo(out);
        }
    }

    @Override
    public void saveProperties(PropertyContainer properties) {
        ParameterMap map = getProperties();
        properties.setProperties(map);
        map.add(new DoubleProperty("InitialBaseflow", baseflow));
    }

    @Override
    public void loadProperties(PropertyContainer properties) {
        ParameterMap map = findProperties(properties);
        // A missing map or entry leaves the baseflow as it is.
        if (map != null && map.get("InitialBaseflow") instanceof DoubleProperty dv) {
            baseflow = dv.getValue();
        }
    }

    @Override
    public int loadRecords(String methodName, List<ParameterLine> lines) {
        setMethod(BaseflowMethod.fromName(methodName));
        boolean same = getCurrentMethod().equals(getComponentType());
        // A block of another method is consumed up to EndBaseflow without touching the state.
        for (ParameterLine current : lines) {
            if (current.done) {
                continue;
            }
            if (current.key.equalsIgnoreCase("EndBaseflow")) {
                current.done = true;
                break;
            }
            if (!same) {
                current.done = true;
            } else if (current.key.equalsIgnoreCase("InitialBaseflow")) {
                savedBaseflow.setFromString(current.value, 2);
                current.done = true;
            }
        }
        setLoaded(same);
        return 0;
    }

    @Override
    public void applyRecords(List<ParameterLine> lines) {
        for (ParameterLine current : lines) {
            if (current.done) {
                continue;
            }
            if (current.key.equalsIgnoreCase("end")) {
                break;
            }
            if (applyRecord(current)) {
                current.done = true;
                continue;
            }
            BaseflowParameter key = BaseflowParameter.fromName(getComponentType(), current.key);
            if (find(key) != null) {
                setParameterValue(key, UncertaintyParameter.parseHecDouble(current.value));
                current.done = true;
            }
        }
    }

    /**
     * Reads a record that is not one of the parameters; the base reads none.
     *
     * @param line the record
     * @return true when the record was read
     */
    protected boolean applyRecord(ParameterLine line) {
        return false;
    }

    /**
     * Makes twelve monthly values, January first, left undefined until set, in the model's units.
     *
     * @return the values
     */
    protected ParameterValue[] monthlyValues() {
        ParameterValue[] values = new ParameterValue[12];
        for (int i = 0; i < 12; i++) {
            values[i] = new ParameterValue(0.0, 100000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS");
            values[i].setUnitSystem(getSubbasin().getUnitSystem());
        }
        return values;
    }

    /**
     * Reads a monthly value whose record key is the month's name followed by a suffix, such as
     * "JanuaryLimit" for the suffix "Limit".
     *
     * @param line the record
     * @param suffix the suffix of the key
     * @param values the twelve values, January first
     * @return true when the record was one of the months
     */
    protected static boolean readMonthly(ParameterLine line, String suffix, ParameterValue[] values) {
        for (Month month : Month.values()) {
            String key = month.getDisplayName(TextStyle.FULL, Locale.ENGLISH) + suffix;
            if (key.equalsIgnoreCase(line.key)) {
                values[month.ordinal()].setFromString(line.value, 2);
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the defined monthly values as "     January Limit: 5.00" for the suffix "Limit".
     *
     * @param out the stream
     * @param suffix the suffix of the keys
     * @param values the twelve values, January first
     */
    protected static void writeMonthly(PrintWriter out, String suffix, ParameterValue[] values) {
        for (Month month : Month.values()) {
            ParameterValue value = values[month.ordinal()];
            if (value.isDefined()) {
                out.println("     " + month.getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + suffix
                    + ": " + value.format(2));
            }
        }
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public void setScaledValue(HecDouble value) {
        // The value is a total initial flow, stored in the mode in use.
        if (initialFlowKey() == null) {
            return;
        }
        if (usesFlowRatio()) {
            HecDouble ratio = new HecDouble();
            ratio.set(value.value() / getSubbasin().getArea().value());
            setParameterValue(initialRatioKey(), ratio);
        } else {
            setParameterValue(initialFlowKey(), value);
        }
    }

    @Override
    public int applyValue(Parameter<?> param, HecDouble value) {
        UncertaintyParameter own = find(param.getOption());
        if (own == null) {
            return 0;
        }
        setParameterValue(param.getOption(), value);
        return 1;
    }

    @Override
    public ParameterValue getValue(Parameter<?> param) {
        UncertaintyParameter own = find(param.getOption());
        return own == null ? new ParameterValue() : new ParameterValue(own.getValue());
    }

    @Override
    public ParameterOwner findOwner(UncertaintyParameter param) {
        return find(param.getOption()) != null ? this : null;
    }

    @Override
    public List<UncertaintyParameter> getParameters() {
        return activeParameters();
    }

    @Override
    public List<UncertaintyParameter> getRequiredParameters() {
        // Both initial values stand for one another, so only the ratio is listed.
        List<UncertaintyParameter> list = new ArrayList<>(parameters);
        list.removeIf(p -> p.getOption() == initialFlowKey());
        return list;
    }

    @Override
    public List<Parameter<?>> getParameterDefinitions() {
        return new ArrayList<>(activeParameters());
    }

    @Override
    public List<UncertaintyParameter> getInputParameters() {
        return activeParameters();
    }

    @Override
    public List<Parameter<?>> getAllParameters() {
        return List.copyOf(activeParameters());
    }
}
