// Stand-in for the HDF5 object library's class hdf.object.Attribute: a named value attached to a
// group or dataset, in the replacement over hdf.hdf5lib.H5.
package hdf.object;

/**
 * An attribute: a name, the type and shape of its value, and the value itself as a Java array
 * (String[] for strings, even when there is one).
 */
public class Attribute {

  private final String name;
  private final Datatype type;
  private final long[] dims;
  private Object value;

  /**
   * @param name the attribute name
   * @param type the stored type
   * @param dims the size of each dimension, or null for a single value
   */
  public Attribute(String name, Datatype type, long[] dims) {
    this.name = name;
    this.type = type;
    this.dims = dims;
  }

  /** @return the attribute name */
  public String getName() {
    return name;
  }

  /** @return the stored type */
  public Datatype getDatatype() {
    return type;
  }

  /** @return the size of each dimension, or null for a single value */
  public long[] getDims() {
    return dims;
  }

  /** @return the value */
  public Object getValue() {
    return value;
  }

  /** @param value the value, as a Java array */
  public void setValue(Object value) {
    this.value = value;
  }
}
