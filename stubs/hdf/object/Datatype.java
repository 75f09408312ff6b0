// Stand-in for the HDF5 object library's class hdf.object.Datatype: the class and size of stored
// values, in the replacement over hdf.hdf5lib.H5.
package hdf.object;

/**
 * The kind of value a dataset, member or attribute stores. The class numbers are HDF5's own.
 */
public abstract class Datatype {

  /** Integers. */
  public static final int CLASS_INTEGER = 0;

  /** Floating point numbers. */
  public static final int CLASS_FLOAT = 1;

  /** Fixed-length strings. */
  public static final int CLASS_STRING = 3;

  /** The machine's own size, byte order or sign: 4 bytes for numbers, little or big endian. */
  public static final int NATIVE = -1;

  /** One of the CLASS_ constants. */
  protected final int datatypeClass;

  /** Size in bytes, or {@link #NATIVE}. */
  protected final int datatypeSize;

  /**
   * @param tclass one of the CLASS_ constants
   * @param tsize the size in bytes, or {@link #NATIVE}
   * @param torder the byte order; values are always stored in the machine's own order
   * @param tsign the sign of integers; integers are always stored signed
   */
  protected Datatype(int tclass, int tsize, int torder, int tsign) {
    this.datatypeClass = tclass;
    this.datatypeSize = tsize;
  }
}
