package hms.model.basin.hydraulics;

/**
 * How a dam breach grows over its development time, as the breach's editor and listeners name the
 * methods; the methods themselves are the constants of {@link BreachProgression}.
 */
public interface ProgressionMethod {

    /** The breach grows at a constant rate. */
    ProgressionMethod LINEAR = BreachProgression.LINEAR;
    /** The breach grows slowly, then fast, then slowly, along a sine wave. */
    ProgressionMethod SINE = BreachProgression.SINE;
    /** The breach grows as a table of the user's gives. */
    ProgressionMethod USER = BreachProgression.TABLE;
}
