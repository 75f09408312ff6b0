package hms;

/**
 * The new value of a setting, as the structure observers hear of it; a {@link ParameterValue} is
 * one.
 */
public interface Value {
}
