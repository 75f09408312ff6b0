package hms.model;

import java.io.PrintWriter;

/**
 * A choice among the methods of one step of a computation, such as the way a radiation method
 * finds the solar declination: the option that names the step and the method chosen for it. The
 * methods of a step are the constants of one enum.
 */
public class MethodOption {

    private final ModelOption option;
    private Enum<?> value;

    /**
     * @param option the option that names the step
     * @param value the method chosen for it
     */
    public MethodOption(ModelOption option, Enum<?> value) {
        this.option = option;
        this.value = value;
    }

    /**
     * Copies another choice.
     *
     * @param other the choice to copy
     */
    public MethodOption(MethodOption other) {
        this(other.option, other.value);
    }

    /**
     * @return the method chosen
     */
    public synchronized Enum<?> getValue() {
        return value;
    }

    /**
     * @param method the method to choose, a constant of the same enum as the current one
     */
    public synchronized void setValue(Enum<?> method) {
        this.value = method;
    }

    /**
     * Chooses a method by the name that files store: its internal name when it has one, else its
     * text form or constant name, ignoring case. A name that matches no method leaves the choice
     * as it is.
     *
     * @param name stored method name
     */
    public synchronized void setValueName(String name) {
        for (Enum<?> constant : value.getDeclaringClass().getEnumConstants()) {
            if (nameOf(constant).equalsIgnoreCase(name) || constant.name().equalsIgnoreCase(name)) {
                value = constant;
                return;
            }
        }
    }

    /**
     * Writes the choice as a line of a report or file: the option's internal name and the
     * method's name.
     *
     * @param out the report
     */
    public synchronized void writeReport(PrintWriter out) {
        out.println("     " + option.getInternalName() + ": " + nameOf(value));
    }

    /**
     * @return the name that files store for a method
     */
    private static String nameOf(Enum<?> constant) {
        return constant instanceof NamedOption named ? named.getInternalName() : constant.toString();
    }
}
