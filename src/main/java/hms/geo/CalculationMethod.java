package hms.geo;

/** Shell, being written. */
public interface CalculationMethod {
}
