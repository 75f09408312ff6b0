package hms.model.basin.hydraulics;

import hec.heclib.util.HecDoubleArray;

import hms.UnitDimension;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.model.Parameter;
import hms.model.UncertaintyParameter;
import hms.model.basin.BasinElement;
import hms.model.basin.reservoir.BaseRoute;
import hms.model.data.DataStore;
import hms.model.data.RatingTable;
import hms.model.data.grid.DataType;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of a reservoir's outflow structures: an outlet, spillway, dam top, pump, breach, seepage or
 * release that takes water from the pool. A structure gives its flow for a pool elevation, with the
 * tailwater elevation it discharges against, and releases to the reservoir's main outlet or to its
 * auxiliary one. Values are computed in SI units: meters and cubic meters per second.
 */
public abstract class HydraulicLink extends StructureModel {

    /** The acceleration of gravity, in meters per second squared. */
    protected static final double GRAVITY = 9.80665;

    /** The marker of a missing value. */
    protected static final double MISSING = -Float.MAX_VALUE;

    private final BasinElement owner;
    private boolean auxiliary;
    private double tailwater = MISSING;
    private int index;

    /** The structure's parameters, in the order the .basin file writes them. */
    private final List<Parameter<?>> parameters = new ArrayList<>();

    /**
     * @param owner the reservoir or diversion that owns the structure
     */
    protected HydraulicLink(BasinElement owner) {
        this.owner = owner;
    }

    /**
     * Adds a parameter of the structure.
     *
     * @param key the key the .basin file writes the value under, without blanks
     * @param minimum the smallest valid value, in SI units
     * @param maximum the largest valid value, in SI units
     * @param dimension the value's dimension
     * @param si the SI unit label
     * @param us the US customary unit label
     * @return the parameter's value
     */
    protected ParameterValue addValue(String key, double minimum, double maximum, UnitDimension dimension, String si, String us) {
        ParameterValue value = addValue(key, minimum, maximum, dimension, si, us, owner == null ? 2 : owner.getUnitSystem());
        UncertaintyParameter parameter = new UncertaintyParameter(new StructureParameter(key, parameters.size(), getType()), value);
        parameters.add(parameter);
        // The parameter holds a copy of the value; the structure keeps that copy, so that a value
        // edited through the parameter is the one the structure computes with and writes.
        return putValue(key, parameter.getValue());
    }

    /**
     * @return the element that owns the structure
     */
    public BasinElement getOwner() {
        return owner;
    }

    /**
     * @return the structure's method
     */
    public abstract CategoryType getType();

    /**
     * @return the structure's number among the structures of its kind, from 1
     */
    public int getIndex() {
        return index;
    }

    /**
     * @param value the structure's number among the structures of its kind, from 1
     */
    public void setIndex(int value) {
        index = value;
    }

    /**
     * @return the structure's number, as a label
     */
    public String getLabel() {
        return Integer.toString(index);
    }

    /**
     * @return the structure's parameters, in the order the .basin file writes them
     */
    public List<Parameter<?>> getParameters() {
        return parameters;
    }

    // ------------------------------------------------------------------
    // Outlet
    // ------------------------------------------------------------------

    /**
     * @return true when the structure releases to the reservoir's auxiliary outlet
     */
    public boolean isAuxiliaryOutlet() {
        return auxiliary;
    }

    /**
     * @return true when the structure releases to the auxiliary outlet: the outlet a release
     *         rule's auxiliary limits apply to
     */
    public boolean isPrimary() {
        return auxiliary;
    }

    /**
     * @return true when the structure releases to the reservoir's main outlet
     */
    public boolean isMain() {
        return !auxiliary;
    }

    /**
     * @return true when the structure releases to the reservoir's main outlet
     */
    public boolean isMainDirection() {
        return !auxiliary;
    }

    /**
     * @param value true to release to the auxiliary outlet
     */
    public void setAuxiliary(boolean value) {
        if (auxiliary != value) {
            auxiliary = value;
            markModified();
            fireAuxiliaryChanged(value);
        }
    }

    /**
     * @param value true to release to the auxiliary outlet
     */
    public void setAuxiliaryDirection(boolean value) {
        setAuxiliary(value);
    }

    /**
     * Tells the watchers that the outlet changed; a structure whose watchers hear of it says so.
     */
    protected void fireAuxiliaryChanged(boolean value) {
    }

    /**
     * Marks the owner modified.
     */
    protected void markModified() {
        if (owner != null) {
            owner.markModified();
        }
    }

    // ------------------------------------------------------------------
    // Flow
    // ------------------------------------------------------------------

    /**
     * @param value the tailwater elevation the structure discharges against, or the missing value
     *              when there is no tailwater
     */
    public void setLimit(double value) {
        tailwater = value;
    }

    /**
     * @return the tailwater elevation, or the missing value
     */
    public double getTailwater() {
        return tailwater;
    }

    /**
     * @return the elevation a gate in the structure stands on; the structure's lowest point
     */
    double getSill() {
        return MISSING;
    }

    /**
     * @return true when a tailwater elevation is set
     */
    protected boolean hasTailwater() {
        return tailwater != MISSING;
    }

    /**
     * The structure's flow at a pool elevation, against the tailwater set last.
     *
     * @param stage the pool elevation in meters
     * @return the flow in cubic meters per second, never negative
     */
    public abstract double getFlow(double stage);

    /**
     * Moves the structure's controls to a time, before a step is routed; the base structure has
     * none.
     */
    public void updateAt(LocalDateTime time) {
    }

    /**
     * Tells the structure the pool elevation at the start of a step, before the step is routed;
     * the base structure keeps no state.
     */
    public void setStage(double stage, LocalDateTime time) {
    }

    /**
     * Ends a step; the base structure keeps no state.
     */
    public void completeStep() {
    }

    /**
     * Clears the state of the last compute; the base structure keeps none.
     */
    public void reset() {
    }

    // ------------------------------------------------------------------
    // Records
    // ------------------------------------------------------------------

    /**
     * Reads the structure's records: the outlet and the parameters. Lines read are marked done.
     */
    public void readProperties(List<ParameterLine> lines) {
        for (ParameterLine line : lines) {
            if (line.done || line.key == null || line.value == null) {
                continue;
            }
            String key = line.key.replace(" ", "");
            // The records end at the first end line; its owner marks it read.
            if (key.regionMatches(true, 0, "End", 0, 3)) {
                break;
            }
            if (readValue(key, line.value)) {
                line.done = true;
            } else if (key.equalsIgnoreCase("Direction")) {
                auxiliary = line.value.toLowerCase().startsWith("aux");
                line.done = true;
            } else if (readProperty(key, line.value)) {
                line.done = true;
            }
        }
    }

    /**
     * Reads a record that is not a parameter.
     *
     * @param key the key, without blanks
     * @param value the value
     * @return true when the key is the structure's
     */
    protected boolean readProperty(String key, String value) {
        return false;
    }

    /**
     * Writes the structure's records in the form {@link #readProperties} reads.
     */
    public void writeSummary(PrintWriter pw) {
        pw.println("     Direction: " + (auxiliary ? "Auxiliary" : "Main"));
        writeValues(pw);
    }

    /**
     * Checks the structure before a compute: each parameter must be in range, and set unless it is
     * optional.
     *
     * @return the number of problems
     */
    public int countProblems() {
        int count = 0;
        for (Map.Entry<String, ParameterValue> entry : values().entrySet()) {
            ParameterValue value = entry.getValue();
            if (value.isDefined() ? value.validate() != 0 : !isOptional(entry.getKey())) {
                if (owner != null) {
                    owner.postMessage(46320, new Object[]{entry.getKey(), owner.getName()},
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
                count++;
            }
        }
        return count;
    }

    /**
     * @param key the key of one of the structure's parameters, without blanks
     * @return true when the parameter may stay unset; the structure's parameters are all needed
     */
    protected boolean isOptional(String key) {
        return false;
    }

    /**
     * Takes the parameter values of a structure of the same class.
     */
    public void copyFrom(HydraulicLink source) {
        if (source != null && source.getClass() == getClass()) {
            auxiliary = source.auxiliary;
            copyValues(source);
        }
    }

    /**
     * Sets a parameter from its text and tells the watchers.
     *
     * @param value the parameter
     * @param text the new value
     * @return the result of setting it
     */
    protected int setText(ParameterValue value, String text) {
        int result = value.setValue(text, 4);
        markModified();
        return result;
    }

    /**
     * @return a parameter's value in SI units, or 0 when it is not set
     */
    protected static double si(ParameterValue value) {
        return value.isDefined() ? value.getSiValue().value() : 0.0;
    }

    /**
     * @return a weir coefficient in SI units, m^0.5/s; a US customary one is in ft^0.5/s
     */
    protected static double weirCoefficient(ParameterValue value) {
        if (!value.isDefined()) {
            return 0.0;
        }
        return value.getUnitSystem() == 1 ? value.value() * Math.sqrt(0.3048) : value.value();
    }

    /**
     * Reads a paired data table's two columns in SI units.
     *
     * @param name the table's name
     * @param type its type
     * @return the x and y columns, or null when there is no such table
     */
    protected static double[][] readTable(String name, DataType type) {
        RatingTable table = name == null || name.isEmpty() ? null : DataStore.getTable(name, type);
        if (table == null) {
            return null;
        }
        HecDoubleArray x = new HecDoubleArray();
        HecDoubleArray y = new HecDoubleArray();
        int count = table.loadValues(x, y);
        double[][] columns = new double[2][count];
        // A table keeps its own units, which need not be the model's: the columns come in SI.
        double xFactor = BaseRoute.toPoolUnits(table.getXUnits());
        double yFactor = BaseRoute.toPoolUnits(table.getYUnits());
        for (int i = 0; i < count; i++) {
            columns[0][i] = x.element(i).value() * xFactor;
            columns[1][i] = y.element(i).value() * yFactor;
        }
        return columns;
    }

    /**
     * Reads y at x along straight lines between rows; beyond the rows the end values hold.
     *
     * @return the value, or the missing value for an empty table
     */
    protected static double lookup(double[] x, double[] y, double value) {
        int n = Math.min(x.length, y.length);
        if (n == 0) {
            return MISSING;
        }
        if (value <= x[0]) {
            return y[0];
        }
        if (value >= x[n - 1]) {
            return y[n - 1];
        }
        int i = 1;
        while (x[i] < value) {
            i++;
        }
        return y[i - 1] + (y[i] - y[i - 1]) * (value - x[i - 1]) / (x[i] - x[i - 1]);
    }

    /**
     * Weir flow: Q = C L H^1.5.
     *
     * @param coefficient the weir coefficient, in m^0.5/s
     * @param length the crest length
     * @param head the head over the crest; none gives no flow
     * @return the flow
     */
    public static double weirFlow(double coefficient, double length, double head) {
        return head <= 0.0 ? 0.0 : coefficient * length * Math.pow(head, 1.5);
    }

    /**
     * Weir flow reduced for a tailwater above the crest, by Villemonte's relation
     * Q = Qfree (1 - (h2/h1)^1.5)^0.385.
     *
     * @param free the free flow
     * @param head the pool's head over the crest
     * @param tailHead the tailwater's head over the crest
     * @return the submerged flow
     */
    protected static double submerged(double free, double head, double tailHead) {
        if (tailHead <= 0.0 || head <= 0.0) {
            return free;
        }
        if (tailHead >= head) {
            return 0.0;
        }
        return free * Math.pow(1.0 - Math.pow(tailHead / head, 1.5), 0.385);
    }

    /**
     * Orifice flow: Q = C A sqrt(2 g H).
     *
     * @param coefficient the orifice coefficient
     * @param area the opening's area
     * @param head the head on the opening; none gives no flow
     * @return the flow
     */
    public static double orificeFlow(double coefficient, double area, double head) {
        return head <= 0.0 ? 0.0 : coefficient * area * Math.sqrt(2.0 * GRAVITY * head);
    }

    /**
     * A parameter of a structure, named by the key the .basin file writes it under.
     *
     * @param internalName the key
     * @param index the parameter's place among the structure's parameters
     * @param category the structure's method
     */
    private record StructureParameter(String internalName, int index, CategoryType category) implements ModelOption {

        @Override
        public String getInternalName() {
            return internalName;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public String getDisplayName(boolean expanded) {
            return internalName;
        }

        @Override
        public CategoryType getCategory() {
            return category;
        }

        @Override
        public String getDescription() {
            return internalName;
        }
    }
}
