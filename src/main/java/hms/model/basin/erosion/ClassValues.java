package hms.model.basin.erosion;

import hms.UnitDimension;
import hms.ParameterValue;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * A parameter per sediment class, such as the travel time or the deposition percent of each
 * class, starting unset.
 */
public class ClassValues {

    private final Map<GrainSizeGroup, ParameterValue> values = new EnumMap<>(GrainSizeGroup.class);

    /**
     * @param minimum the least valid value
     * @param maximum the largest valid value
     * @param precision the decimal places shown
     * @param dimension the dimension of the values
     * @param siUnits the SI units
     * @param usUnits the US customary units
     */
    public ClassValues(double minimum, double maximum, int precision, UnitDimension dimension, String siUnits,
            String usUnits) {
        for (GrainSizeGroup kind : GrainSizeGroup.values()) {
            if (kind != GrainSizeGroup.UNSPECIFIED) {
                values.put(kind, new ParameterValue(minimum, maximum, precision, dimension, siUnits, usUnits));
            }
        }
    }

    /**
     * @param kind a sediment class
     * @return a copy of its value
     */
    public synchronized ParameterValue get(GrainSizeGroup kind) {
        return new ParameterValue(values.get(kind));
    }

    /**
     * @param kind a sediment class
     * @return its value in SI units, 0 when unset
     */
    public synchronized double si(GrainSizeGroup kind) {
        ParameterValue value = values.get(kind);
        return value != null && value.hasValue() ? value.getSiValue().value() : 0.0;
    }

    /**
     * Sets the value of a class from text and, when it changed, hands a copy of the new value on;
     * text that is no number, or a number out of the value's range, is refused and the value keeps
     * what it had.
     *
     * @param kind a sediment class
     * @param text the value
     * @param changed receives a copy of the new value, outside the lock, when the value changed
     * @return 0, or the range status of the new value
     */
    public int set(GrainSizeGroup kind, String text, Consumer<ParameterValue> changed) {
        ParameterValue copy;
        synchronized (this) {
            ParameterValue value = values.get(kind);
            if (value.toString().equalsIgnoreCase(text)) {
                return 0;
            }
            copy = new ParameterValue(value);
            int status = copy.parse(text, value.getPrecision());
            if (status != 0) {
                return status;
            }
            value.setValue(copy);
        }
        changed.accept(copy);
        return 0;
    }

    /**
     * Reads the values from lines keyed by a class name and a suffix, such as "ClayTravelTime".
     *
     * @param lines the lines; those read are marked done
     * @param suffix the key's suffix, matched ignoring case
     */
    public void read(List<ParameterLine> lines, String suffix) {
        for (ParameterLine line : lines) {
            GrainSizeGroup kind = GrainSizeGroup.fromName(line.key);
            if (!line.done && kind != GrainSizeGroup.UNSPECIFIED
                    && line.key.toLowerCase().endsWith(suffix.toLowerCase())) {
                line.done = true;
                set(kind, line.value, copy -> { });
            }
        }
    }

    /**
     * Writes a line per sediment class, such as "Clay Travel Time: 2.00".
     *
     * @param writer the report
     * @param label the text after the class name
     */
    public void print(PrintWriter writer, String label) {
        for (GrainSizeGroup kind : values.keySet()) {
            writer.println("     " + kind.getName() + " " + label + ": " + get(kind).format(2));
        }
    }

    /**
     * Counts the sediment classes of a profile whose value is unset or out of range, each class
     * once however many of the profile's grain sizes belong to it.
     *
     * @param profile the classes in use
     * @return the number of faulty values
     */
    public synchronized int countErrors(SoilProfile profile) {
        int errors = 0;
        Set<GrainSizeGroup> checked = EnumSet.noneOf(GrainSizeGroup.class);
        for (GrainSizeClass element : profile.getElements()) {
            ParameterValue value = values.get(element.getKind());
            if (checked.add(element.getKind())
                    && (value == null || !value.hasValue() || value.checkRange() != 0)) {
                errors++;
            }
        }
        return errors;
    }
}
