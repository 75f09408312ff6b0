// Stand-in for the HDF5 object library's class hdf.object.FileFormat: an HDF5 file and the
// operations on its objects, in the replacement over hdf.hdf5lib.H5 (Debian's libhdf5-java).
package hdf.object;

import hdf.hdf5lib.H5;
import hdf.object.h5.H5File;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A file format, and once created for a path, a file of that format. HDF5 is the one format.
 */
public abstract class FileFormat {

  /** The name of the HDF5 format. */
  public static final String FILE_TYPE_HDF5 = "HDF5";

  /** Access mode that opens a file for reading only; any other mode opens it for writing too. */
  public static final int READ = 2;

  private static final Logger LOGGER = Logger.getLogger(FileFormat.class.getName());

  private final String path;

  /**
   * @param path the file, or null for the format itself
   */
  protected FileFormat(String path) {
    this.path = path;
  }

  /**
   * @param type the format name, {@link #FILE_TYPE_HDF5}
   * @return the format, or null when the name is another or the HDF5 library cannot be loaded
   */
  public static FileFormat getFileFormat(String type) {
    if (!FILE_TYPE_HDF5.equalsIgnoreCase(type)) {
      return null;
    }
    try {
      // Loads the native library, which fails when it or the binding's own needs are missing.
      H5.H5open();
      return new H5File(null, READ);
    } catch (Exception | LinkageError e) {
      LOGGER.log(Level.SEVERE, e, () -> "The HDF5 library cannot be loaded");
      return null;
    }
  }

  /** @return the file path, null for the format itself */
  public String getName() {
    return path;
  }

  @Override
  public String toString() {
    return String.valueOf(path);
  }

  /**
   * @param path an existing file
   * @param access {@link #READ}, or another mode to allow writing
   * @return the file, not yet open
   * @throws Exception when the file cannot be described
   */
  public abstract FileFormat createInstance(String path, int access) throws Exception;

  /**
   * Makes a new file, or keeps the file at the path when there is one, for writing.
   *
   * @param path the file
   * @param createFlag how the file is made; callers pass 20
   * @return the file, not yet open
   * @throws Exception when the file cannot be made
   */
  public abstract FileFormat createFile(String path, int createFlag) throws Exception;

  /**
   * Opens the file; opening an open file does nothing.
   *
   * @return the file's identifier
   * @throws Exception when the file cannot be opened
   */
  public abstract long open() throws Exception;

  /**
   * Closes the file; closing a closed file does nothing.
   *
   * @throws Exception when the file cannot be closed
   */
  public abstract void close() throws Exception;

  /**
   * Finds an object, opening the file first when it is not open.
   *
   * @param path the absolute path of a group or dataset
   * @return the object, or null when the file holds nothing at the path
   * @throws Exception when the file cannot be read
   */
  public abstract HObject get(String path) throws Exception;

  /**
   * @param name the new group's name
   * @param parent the group to make it in
   * @return the new group
   * @throws Exception when the group cannot be made
   */
  public abstract Group createGroup(String name, Group parent) throws Exception;

  /**
   * Removes an object, with all it holds, from the file.
   *
   * @param object the group or dataset
   * @throws Exception when the file cannot be changed
   */
  public abstract void delete(HObject object) throws Exception;

  /**
   * Writes an attribute, replacing one of the same name.
   *
   * @param object the group or dataset to attach it to
   * @param attribute the attribute with its value
   * @param attrExisted whether the caller knows the attribute to exist already
   * @throws Exception when the file cannot be changed
   */
  public abstract void writeAttribute(HObject object, Attribute attribute, boolean attrExisted)
      throws Exception;

  /** Reads the attributes of an object. */
  protected abstract List<Attribute> readMetadata(HObject object) throws Exception;

  /** Removes the attribute of the same name from an object. */
  protected abstract void removeMetadata(HObject object, Attribute attribute) throws Exception;

  /** Lists the groups and datasets directly in a group. */
  protected abstract List<HObject> readMembers(Group group);
}
