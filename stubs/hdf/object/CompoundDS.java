// Stand-in for the HDF5 object library's class hdf.object.CompoundDS: a table dataset whose rows
// are records of named members, in the replacement over hdf.hdf5lib.H5.
package hdf.object;

/**
 * A dataset of records. Its values read as a list with one column array per member.
 */
public abstract class CompoundDS extends Dataset {

  /**
   * @param fileFormat the open file
   * @param fullName the absolute path of the dataset
   */
  protected CompoundDS(FileFormat fileFormat, String fullName) {
    super(fileFormat, fullName);
  }

  /** @return the member names, in the order of the columns that reading gives */
  public abstract String[] getMemberNames();
}
