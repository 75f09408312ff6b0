// Stand-in for the HDF5 object library's class hdf.object.HObject: a group or dataset in an HDF5
// file of the replacement over hdf.hdf5lib.H5, known by its path.
package hdf.object;

import java.util.List;

/**
 * An object in an HDF5 file, named by its absolute path. The object is opened in the file only
 * while an operation on it runs.
 */
public abstract class HObject {

  private final FileFormat fileFormat;
  private final String fullName;

  /**
   * @param fileFormat the open file
   * @param fullName the absolute path of the object, "/" for the root group
   */
  protected HObject(FileFormat fileFormat, String fullName) {
    this.fileFormat = fileFormat;
    this.fullName = fullName;
  }

  /** @return the last part of the path, "/" for the root group */
  public String getName() {
    return fullName.equals("/") ? fullName : fullName.substring(fullName.lastIndexOf('/') + 1);
  }

  /** @return the absolute path */
  public String getFullName() {
    return fullName;
  }

  /** @return the file that holds the object */
  public FileFormat getFileFormat() {
    return fileFormat;
  }

  /**
   * Reads the object's attributes with their values.
   *
   * @return the attributes, in name order
   * @throws Exception when the file cannot be read
   */
  public List<Attribute> getMetadata() throws Exception {
    return fileFormat.readMetadata(this);
  }

  /**
   * Removes an attribute from the object.
   *
   * @param attribute the attribute, found by its name
   * @throws Exception when the file cannot be changed
   */
  public void removeMetadata(Attribute attribute) throws Exception {
    fileFormat.removeMetadata(this, attribute);
  }

  @Override
  public String toString() {
    return fullName;
  }
}
