// Stand-in for the HDF5 object library's class hdf.object.h5.H5ScalarDS: a dataset of numbers or
// strings in an HDF5 file, read and written through hdf.hdf5lib.H5.
package hdf.object.h5;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.object.Dataset;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.ScalarDS;

import java.lang.reflect.Array;

/**
 * A dataset of numbers or strings, read whole as a flat array.
 */
public class H5ScalarDS extends ScalarDS {

  H5ScalarDS(FileFormat fileFormat, String fullName) {
    super(fileFormat, fullName);
  }

  /**
   * Creates a dataset and writes its first values.
   *
   * @param name the dataset name
   * @param pgroup the group to make it in
   * @param type the stored type
   * @param dims the size of each dimension
   * @param maxdims the largest size of each dimension, -1 for no limit, or null for dims
   * @param chunks the chunk size of each dimension, or null
   * @param gzip the deflate level, 0 for none
   * @param data the values as a flat or two-dimensional Java array, or null for none
   * @return the dataset
   * @throws Exception when the dataset cannot be made or written
   */
  public static Dataset create(String name, Group pgroup, Datatype type, long[] dims,
      long[] maxdims, long[] chunks, int gzip, Object data) throws Exception {
    H5File file = (H5File) pgroup.getFileFormat();
    String path = H5File.child(pgroup.getFullName(), name);
    long stored = ((H5Datatype) type).createType();
    try {
      file.createDataset(path, stored, dims, maxdims, chunks, gzip);
    } finally {
      H5.H5Tclose(stored);
    }
    H5ScalarDS dataset = new H5ScalarDS(file, path);
    if (data != null) {
      dataset.write(data);
    }
    return dataset;
  }

  @Override
  public Object read() throws Exception {
    long id = H5.H5Dopen(file().fid(), getFullName(), HDF5Constants.H5P_DEFAULT);
    try {
      long type = H5.H5Dget_type(id);
      long space = H5.H5Dget_space(id);
      try {
        int count = (int) H5.H5Sget_simple_extent_npoints(space);
        return H5Datatype.read(id, false, type, count);
      } finally {
        H5.H5Sclose(space);
        H5.H5Tclose(type);
      }
    } finally {
      H5.H5Dclose(id);
    }
  }

  @Override
  public void write(Object buf) throws Exception {
    Object values = H5Datatype.flatten(buf);
    long id = H5.H5Dopen(file().fid(), getFullName(), HDF5Constants.H5P_DEFAULT);
    try {
      long[] dims = file().dims(getFullName());
      long perRow = 1;
      for (int i = 1; i < dims.length; i++) {
        perRow *= dims[i];
      }
      long rows = Array.getLength(values) / Math.max(1, perRow);
      if (dims.length > 0 && rows != dims[0]) {
        dims[0] = rows;
        H5.H5Dset_extent(id, dims);
      }
      long type = H5.H5Dget_type(id);
      try {
        H5Datatype.write(id, false, type, values);
      } finally {
        H5.H5Tclose(type);
      }
    } finally {
      H5.H5Dclose(id);
    }
    clearData();
  }

  @Override
  public long[] getDims() {
    try {
      return file().dims(getFullName());
    } catch (Exception e) {
      throw new IllegalStateException("Cannot read the size of " + getFullName(), e);
    }
  }

  /** @return the file that holds the dataset */
  private H5File file() {
    return (H5File) getFileFormat();
  }
}
