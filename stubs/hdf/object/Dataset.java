// Stand-in for the HDF5 object library's class hdf.object.Dataset: a dataset of an HDF5 file in the
// replacement over hdf.hdf5lib.H5.
package hdf.object;

/**
 * A dataset: an array of values of one stored type. Values move as flat Java arrays in row-major
 * order.
 */
public abstract class Dataset extends HObject {

  /** The values last read by {@link #getData()}, or null. */
  private Object data;

  /**
   * @param fileFormat the open file
   * @param fullName the absolute path of the dataset
   */
  protected Dataset(FileFormat fileFormat, String fullName) {
    super(fileFormat, fullName);
  }

  /**
   * Reads all values from the file.
   *
   * @return the values
   * @throws Exception when the file cannot be read
   */
  public abstract Object read() throws Exception;

  /**
   * Writes all values, resizing the dataset along its first dimension when the values fill more
   * or fewer rows than it has.
   *
   * @param buf the values, as a flat or two-dimensional Java array
   * @throws Exception when the file cannot be written
   */
  public abstract void write(Object buf) throws Exception;

  /** @return the current size of each dimension */
  public abstract long[] getDims();

  /**
   * @return the values, read from the file on the first call and kept until the next write
   * @throws Exception when the file cannot be read
   */
  public Object getData() throws Exception {
    if (data == null) {
      data = read();
    }
    return data;
  }

  /** Drops the values kept by {@link #getData()}. */
  protected void clearData() {
    data = null;
  }
}
