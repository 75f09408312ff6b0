// Stand-in for the HDF5 object library's class hdf.object.Group: a group of an HDF5 file in the
// replacement over hdf.hdf5lib.H5.
package hdf.object;

import java.util.List;

/**
 * A group, which holds other groups and datasets.
 */
public class Group extends HObject {

  /**
   * @param fileFormat the open file
   * @param fullName the absolute path of the group
   */
  public Group(FileFormat fileFormat, String fullName) {
    super(fileFormat, fullName);
  }

  /** @return the groups and datasets directly in this group, in name order */
  public List<HObject> getMemberList() {
    return getFileFormat().readMembers(this);
  }
}
