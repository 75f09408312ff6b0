// Stand-in for the HDF5 object library's class hdf.object.h5.H5File: an HDF5 file opened through
// hdf.hdf5lib.H5 (Debian's libhdf5-java), with its groups, datasets and attributes.
package hdf.object.h5;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.hdf5lib.exceptions.HDF5Exception;
import hdf.hdf5lib.structs.H5O_info_t;
import hdf.object.Attribute;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.HObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An HDF5 file. Objects are found by path and opened only for each operation, so nothing stays
 * open in the file but the file itself.
 */
public class H5File extends FileFormat {

  private static final long DEFAULT = HDF5Constants.H5P_DEFAULT;

  /** Access mode of files opened for writing; any mode but {@link FileFormat#READ} is. */
  private static final int WRITE = 0;

  private final int access;

  /** The open file's identifier, or -1 while closed. */
  private long fid = -1;

  /**
   * @param path the file, or null for the format itself
   * @param access {@link FileFormat#READ}, or another mode to allow writing
   */
  public H5File(String path, int access) {
    super(path);
    this.access = access;
  }

  @Override
  public FileFormat createInstance(String path, int access) {
    return new H5File(path, access);
  }

  /** Makes an empty file when there is none at the path; an existing file is kept as it is. */
  @Override
  public FileFormat createFile(String path, int createFlag) throws HDF5Exception {
    if (!new File(path).exists()) {
      H5.H5Fclose(H5.H5Fcreate(path, HDF5Constants.H5F_ACC_EXCL, DEFAULT, DEFAULT));
    }
    return new H5File(path, WRITE);
  }

  @Override
  public long open() throws HDF5Exception {
    if (fid < 0) {
      fid = H5.H5Fopen(getName(), access == READ ? HDF5Constants.H5F_ACC_RDONLY
          : HDF5Constants.H5F_ACC_RDWR, DEFAULT);
    }
    return fid;
  }

  @Override
  public void close() throws HDF5Exception {
    if (fid >= 0) {
      try {
        H5.H5Fclose(fid);
      } finally {
        fid = -1;
      }
    }
  }

  /** The open file's identifier, opening the file when it is closed. */
  long fid() throws HDF5Exception {
    return open();
  }

  /**
   * Finds a group or dataset. Repeated and trailing slashes in the path are ignored.
   */
  @Override
  public HObject get(String path) throws HDF5Exception {
    String name = normalize(path);
    long file = fid();
    if (name.equals("/")) {
      return new Group(this, name);
    }
    // Each step is checked, since the library refuses a path whose parents are missing.
    for (int at = name.indexOf('/', 1); ; at = name.indexOf('/', at + 1)) {
      String prefix = at < 0 ? name : name.substring(0, at);
      if (!H5.H5Lexists(file, prefix, DEFAULT) || !H5.H5Oexists_by_name(file, prefix, DEFAULT)) {
        return null;
      }
      if (at < 0) {
        break;
      }
    }
    H5O_info_t info = H5.H5Oget_info_by_name(file, name, DEFAULT);
    if (info.type == HDF5Constants.H5O_TYPE_GROUP) {
      return new Group(this, name);
    }
    if (info.type != HDF5Constants.H5O_TYPE_DATASET) {
      return null;
    }
    long dataset = H5.H5Dopen(file, name, DEFAULT);
    try {
      long type = H5.H5Dget_type(dataset);
      try {
        return H5.H5Tget_class(type) == HDF5Constants.H5T_COMPOUND
            ? new H5CompoundDS(this, name) : new H5ScalarDS(this, name);
      } finally {
        H5.H5Tclose(type);
      }
    } finally {
      H5.H5Dclose(dataset);
    }
  }

  @Override
  public Group createGroup(String name, Group parent) throws HDF5Exception {
    String path = child(parent.getFullName(), name);
    H5.H5Gclose(H5.H5Gcreate(fid(), path, DEFAULT, DEFAULT, DEFAULT));
    return new Group(this, path);
  }

  /** Unlinks the object; the file does not shrink. */
  @Override
  public void delete(HObject object) throws HDF5Exception {
    H5.H5Ldelete(fid(), object.getFullName(), DEFAULT);
  }

  @Override
  public void writeAttribute(HObject object, Attribute attribute, boolean attrExisted)
      throws HDF5Exception {
    long target = H5.H5Oopen(fid(), object.getFullName(), DEFAULT);
    try {
      if (H5.H5Aexists(target, attribute.getName())) {
        H5.H5Adelete(target, attribute.getName());
      }
      long type = ((H5Datatype) attribute.getDatatype()).createType();
      long[] dims = attribute.getDims();
      long space = dims == null ? H5.H5Screate(HDF5Constants.H5S_SCALAR)
          : H5.H5Screate_simple(dims.length, dims, null);
      try {
        long id = H5.H5Acreate(target, attribute.getName(), type, space, DEFAULT, DEFAULT);
        try {
          H5Datatype.write(id, true, type, H5Datatype.flatten(attribute.getValue()));
        } finally {
          H5.H5Aclose(id);
        }
      } finally {
        H5.H5Sclose(space);
        H5.H5Tclose(type);
      }
    } finally {
      H5.H5Oclose(target);
    }
  }

  /** Reads every attribute of the object, in name order, with its value. */
  @Override
  protected List<Attribute> readMetadata(HObject object) throws HDF5Exception {
    List<Attribute> attributes = new ArrayList<>();
    long target = H5.H5Oopen(fid(), object.getFullName(), DEFAULT);
    try {
      long count = H5.H5Oget_info(target).num_attrs;
      for (long i = 0; i < count; i++) {
        long id = H5.H5Aopen_by_idx(target, ".", HDF5Constants.H5_INDEX_NAME,
            HDF5Constants.H5_ITER_INC, i, DEFAULT, DEFAULT);
        try {
          attributes.add(readAttribute(id));
        } finally {
          H5.H5Aclose(id);
        }
      }
    } finally {
      H5.H5Oclose(target);
    }
    return attributes;
  }

  /** Reads an open attribute with its shape and value. */
  private static Attribute readAttribute(long id) throws HDF5Exception {
    long type = H5.H5Aget_type(id);
    long space = H5.H5Aget_space(id);
    try {
      int rank = H5.H5Sget_simple_extent_ndims(space);
      long[] dims = null;
      if (rank > 0) {
        dims = new long[rank];
        H5.H5Sget_simple_extent_dims(space, dims, null);
      }
      int count = (int) H5.H5Sget_simple_extent_npoints(space);
      H5Datatype described = new H5Datatype(H5.H5Tget_class(type), (int) H5.H5Tget_size(type),
          H5Datatype.NATIVE, H5Datatype.NATIVE);
      Attribute attribute = new Attribute(H5.H5Aget_name(id), described, dims);
      attribute.setValue(H5Datatype.read(id, true, type, count));
      return attribute;
    } finally {
      H5.H5Sclose(space);
      H5.H5Tclose(type);
    }
  }

  @Override
  protected void removeMetadata(HObject object, Attribute attribute) throws HDF5Exception {
    long target = H5.H5Oopen(fid(), object.getFullName(), DEFAULT);
    try {
      H5.H5Adelete(target, attribute.getName());
    } finally {
      H5.H5Oclose(target);
    }
  }

  @Override
  protected List<HObject> readMembers(Group group) {
    List<HObject> members = new ArrayList<>();
    try {
      long file = fid();
      long count = H5.H5Gget_info_by_name(file, group.getFullName(), DEFAULT).nlinks;
      for (long i = 0; i < count; i++) {
        String name = H5.H5Lget_name_by_idx(file, group.getFullName(), HDF5Constants.H5_INDEX_NAME,
            HDF5Constants.H5_ITER_INC, i, DEFAULT);
        HObject member = get(child(group.getFullName(), name));
        if (member != null) {
          members.add(member);
        }
      }
    } catch (HDF5Exception e) {
      throw new IllegalStateException("Cannot list group " + group.getFullName() + " in " + getName(), e);
    }
    return members;
  }

  /**
   * Creates a dataset; chunked storage is used when chunks are given, compression is asked for
   * or a dimension can grow.
   *
   * @param path the dataset's absolute path
   * @param type the stored type
   * @param dims the size of each dimension
   * @param maxdims the largest size of each dimension, -1 for no limit, or null for dims
   * @param chunks the chunk size of each dimension, or null
   * @param gzip the deflate level, 0 for none
   * @throws HDF5Exception when the dataset cannot be made
   */
  void createDataset(String path, long type, long[] dims, long[] maxdims, long[] chunks, int gzip)
      throws HDF5Exception {
    long space = H5.H5Screate_simple(dims.length, dims, maxdims);
    long properties = H5.H5Pcreate(HDF5Constants.H5P_DATASET_CREATE);
    try {
      boolean growable = maxdims != null && Arrays.stream(maxdims).anyMatch(max -> max < 0);
      if (chunks != null || gzip > 0 || growable) {
        long[] chunk = chunks != null && chunks.length == dims.length ? chunks : dims;
        H5.H5Pset_chunk(properties, dims.length, H5Datatype.atLeastOne(chunk));
      }
      if (gzip > 0) {
        H5.H5Pset_deflate(properties, gzip);
      }
      H5.H5Dclose(H5.H5Dcreate(fid(), path, type, space, DEFAULT, properties, DEFAULT));
    } finally {
      H5.H5Pclose(properties);
      H5.H5Sclose(space);
    }
  }

  /** @return the current size of each dimension of a dataset */
  long[] dims(String path) throws HDF5Exception {
    long dataset = H5.H5Dopen(fid(), path, DEFAULT);
    try {
      long space = H5.H5Dget_space(dataset);
      try {
        long[] dims = new long[H5.H5Sget_simple_extent_ndims(space)];
        H5.H5Sget_simple_extent_dims(space, dims, null);
        return dims;
      } finally {
        H5.H5Sclose(space);
      }
    } finally {
      H5.H5Dclose(dataset);
    }
  }

  /** The path of a child of a group. */
  static String child(String parent, String name) {
    return parent.endsWith("/") ? parent + name : parent + "/" + name;
  }

  /** The path with repeated and trailing slashes removed. */
  private static String normalize(String path) {
    String name = ("/" + path).replaceAll("/+", "/");
    return name.length() > 1 && name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
  }
}
