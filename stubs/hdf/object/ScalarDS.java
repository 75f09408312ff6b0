// Stand-in for the HDF5 object library's class hdf.object.ScalarDS: a dataset of numbers or strings
// in the replacement over hdf.hdf5lib.H5.
package hdf.object;

/**
 * A dataset whose values are numbers or strings; they read as byte[], short[], int[], long[],
 * float[], double[] or String[] by their stored size.
 */
public abstract class ScalarDS extends Dataset {

  /**
   * @param fileFormat the open file
   * @param fullName the absolute path of the dataset
   */
  protected ScalarDS(FileFormat fileFormat, String fullName) {
    super(fileFormat, fullName);
  }
}
