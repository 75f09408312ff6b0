package hms.model.basin.erosion;

import hms.MessagePoster;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The settling velocity of sediment grains in an element. This base is clear-water settling: a
 * grain falls at the fall velocity its method gives, unhindered by the sediment around it. The
 * hindered settling methods extend it and scale that velocity by the volume concentration of the
 * sediment, which the compute sets for each step.
 */
public class SettlingVelocityBase {

    /** The specific gravity of the sediment grains. */
    static final double SPECIFIC_GRAVITY = 2.65;

    private final hms.model.basin.BasinElement parent;
    private double concentration;

    /**
     * @param parent the element the sediment settles in
     */
    SettlingVelocityBase(hms.model.basin.BasinElement parent) {
        this.parent = parent;
    }

    /**
     * Makes the settling velocity of a method.
     *
     * @param method the method
     * @param parent the element the sediment settles in
     * @return a new settling velocity of that method
     */
    public static SettlingVelocityBase create(SettlingMethod method, hms.model.basin.BasinElement parent) {
        return switch (method) {
            case KUMBHAKAR -> new SettlingVelocity(parent);
            case RICHARDSON_ZAKI -> new RichardsonZaki(parent);
            case CLEAR_WATER -> new SettlingVelocityBase(parent);
        };
    }

    /**
     * Copies a settling velocity, with its parameters, for another element.
     *
     * @param source the settling velocity to copy
     * @param parent the element the copy belongs to
     * @return the copy
     */
    public static SettlingVelocityBase create(SettlingVelocityBase source, hms.model.basin.BasinElement parent) {
        SettlingVelocityBase copy = create(source.getMethod(), parent);
        copy.copyParameters(source);
        return copy;
    }

    /**
     * Takes the parameters of another settling velocity of the same method; clear water has none.
     *
     * @param source the settling velocity to copy
     */
    void copyParameters(SettlingVelocityBase source) {
    }

    /** @return the element the sediment settles in */
    public hms.model.basin.BasinElement getParent() {
        return parent;
    }

    /** @return the settling method */
    public SettlingMethod getMethod() {
        return SettlingMethod.CLEAR_WATER;
    }

    /** @return the settling method; see getMethod */
    public SettlingMethod getSettlingMethod() {
        return getMethod();
    }

    /** @return the volume concentration of the sediment in the step being computed */
    public double getCoefficient() {
        return concentration;
    }

    /** @param volumeConcentration the volume concentration of the sediment in the step being computed */
    public void setCoefficient(double volumeConcentration) {
        concentration = volumeConcentration;
    }

    /**
     * Checks the parameters.
     *
     * @param poster where the errors go
     * @return the number of errors
     */
    public int validate(MessagePoster poster) {
        return 0;
    }

    /**
     * Checks the parameters of an element's settling velocity.
     *
     * @param poster where the errors go
     * @param elementName the element's name
     * @return the number of errors
     */
    public int validate(MessagePoster poster, String elementName) {
        return validate(poster);
    }

    /**
     * Reads the parameters from their lines; clear water has none.
     *
     * @param lines the lines; those read are marked done
     */
    public void readLines(List<ParameterLine> lines) {
    }

    /**
     * Same as {@link #readLines(List)}.
     *
     * @param lines the lines; those read are marked done
     */
    public void readParameters(List<ParameterLine> lines) {
        readLines(lines);
    }

    /**
     * Writes the method and its parameters.
     *
     * @param writer the report
     */
    public void print(PrintWriter writer) {
        writer.println("     Hindered Settling Velocity: " + getMethod());
    }

    /**
     * Same as {@link #print(PrintWriter)}.
     *
     * @param writer the report
     */
    public void writeSummary(PrintWriter writer) {
        print(writer);
    }

    /** Releases the listeners of the settling velocity once it is replaced. */
    public void dispose() {
    }

    /**
     * The settling velocity of a grain in the step being computed.
     *
     * @param type the fall velocity method
     * @param depth the flow depth, m
     * @param diameter the grain diameter, m
     * @param temperature the water temperature, °C
     * @return the settling velocity, m/s
     */
    public double computeVelocity(ComponentType type, double depth, double diameter, double temperature) {
        return computeBaseVelocity(type, depth, diameter, temperature);
    }

    /**
     * The fall velocity of a grain in clear water.
     *
     * @param type the fall velocity method
     * @param depth the flow depth, m; clear-water settling does not depend on it
     * @param diameter the grain diameter, m
     * @param temperature the water temperature, °C
     * @return the fall velocity, m/s
     */
    double computeBaseVelocity(ComponentType type, double depth, double diameter, double temperature) {
        return type.fallVelocity(diameter, temperature, SPECIFIC_GRAVITY);
    }
}
