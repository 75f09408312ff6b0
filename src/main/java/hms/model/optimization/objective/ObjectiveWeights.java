/*
 * Declares a final class with no fields or methods of its own.
 */
package hms.model.optimization.objective;
/**
 * The implicit public no-argument constructor allows instances, and final forbids subclasses.
 */
public final class ObjectiveWeights {
}
