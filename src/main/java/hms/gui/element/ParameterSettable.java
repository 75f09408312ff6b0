package hms.gui.element;

/**
 * A table row whose parameters can be set by name, as a table sets the same parameter on every
 * row it changes at once.
 */
public interface ParameterSettable {

  /**
   * Sets a parameter of the row as text; the value is written to the element when the row is
   * applied.
   *
   * @param name the parameter's name as the row knows it
   * @param value the new value as text
   * @throws IllegalArgumentException for a name the row has no parameter of
   */
  default void setParameter(String name, String value) {
    throw new IllegalArgumentException("Invalid parameter = " + name);
  }

  /**
   * Called when a value of the row changed from outside the table; rows that keep nothing to
   * update leave it empty.
   *
   * @param oldValue the previous value
   * @param newValue the new value
   */
  default void handleChange(String oldValue, String newValue) {
  }
}
