/*
 * Thrown when a linear-unit buffer is asked of a geometry whose CRS is geographic.
 */
package hms.geo.buffer;

public final class LinearBufferException extends IllegalStateException {
    LinearBufferException() {
        super("A linear buffer cannot be applied to a geographic-CRS geometry.");
    }
}
