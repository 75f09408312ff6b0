/*
 * Thrown when a decimal-degree buffer is asked of a geometry whose CRS is not geographic.
 */
package hms.geo.buffer;

public final class AngularBufferException extends IllegalStateException {
    AngularBufferException() {
        super("An angular buffer cannot be applied to a projected-CRS geometry.");
    }
}
