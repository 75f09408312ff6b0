// Stand-in for the HDF5 object library's class hdf.object.h5.H5CompoundDS: a table dataset of
// records in an HDF5 file, read and written through hdf.hdf5lib.H5 column by column.
package hdf.object.h5;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.hdf5lib.exceptions.HDF5Exception;
import hdf.object.CompoundDS;
import hdf.object.Dataset;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * A dataset of records whose members are integers, floats or fixed-length strings. Its values
 * move as a list of column arrays, one per member in member order.
 */
public class H5CompoundDS extends CompoundDS {

  H5CompoundDS(FileFormat fileFormat, String fullName) {
    super(fileFormat, fullName);
  }

  /**
   * Creates a table and writes its first rows. Members are laid out one after another.
   *
   * @param name the dataset name
   * @param pgroup the group to make it in
   * @param dims the number of rows
   * @param maxdims the largest number of rows, -1 for no limit, or null for dims
   * @param chunks the rows per chunk, or null
   * @param gzip the deflate level, 0 for none
   * @param memberNames the member names
   * @param memberDatatypes the member types
   * @param memberOffsets the members' byte offsets; unused, as members are packed in order
   * @param memberDims the array size of each member; only single values (0 or 1) are supported
   * @param data a list of column arrays, one per member, or null for none
   * @return the dataset
   * @throws Exception when the dataset cannot be made or written
   */
  public static Dataset create(String name, Group pgroup, long[] dims, long[] maxdims,
      long[] chunks, int gzip, String[] memberNames, Datatype[] memberDatatypes,
      int[] memberOffsets, long[][] memberDims, Object data) throws Exception {
    H5File file = (H5File) pgroup.getFileFormat();
    String path = H5File.child(pgroup.getFullName(), name);
    long[] types = new long[memberNames.length];
    try {
      long size = 0;
      for (int i = 0; i < types.length; i++) {
        for (long extent : memberDims[i]) {
          if (extent > 1) {
            throw new UnsupportedOperationException("Array member " + memberNames[i]);
          }
        }
        types[i] = ((H5Datatype) memberDatatypes[i]).createType();
        size += H5.H5Tget_size(types[i]);
      }
      long compound = H5.H5Tcreate(HDF5Constants.H5T_COMPOUND, size);
      try {
        long offset = 0;
        for (int i = 0; i < types.length; i++) {
          H5.H5Tinsert(compound, memberNames[i], offset, types[i]);
          offset += H5.H5Tget_size(types[i]);
        }
        file.createDataset(path, compound, dims, maxdims, chunks, gzip);
      } finally {
        H5.H5Tclose(compound);
      }
    } finally {
      for (long type : types) {
        if (type > 0) {
          H5.H5Tclose(type);
        }
      }
    }
    H5CompoundDS dataset = new H5CompoundDS(file, path);
    if (data != null) {
      dataset.write(data);
    }
    return dataset;
  }

  /** @return one column array per member: String[] for strings, else by the member's size */
  @Override
  public Object read() throws Exception {
    long id = H5.H5Dopen(file().fid(), getFullName(), HDF5Constants.H5P_DEFAULT);
    long type = H5.H5Dget_type(id);
    long space = H5.H5Dget_space(id);
    try (Layout layout = new Layout(type)) {
      int count = (int) H5.H5Sget_simple_extent_npoints(space);
      byte[] raw = new byte[count * layout.size];
      H5.H5Dread(id, layout.memory, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL,
          HDF5Constants.H5P_DEFAULT, raw);
      ByteBuffer in = ByteBuffer.wrap(raw).order(ByteOrder.nativeOrder());
      List<Object> columns = new ArrayList<>();
      for (int m = 0; m < layout.names.length; m++) {
        columns.add(layout.column(m, in, count));
      }
      return columns;
    } finally {
      H5.H5Sclose(space);
      H5.H5Tclose(type);
      H5.H5Dclose(id);
    }
  }

  /**
   * @param buf a list of column arrays, one per member in member order; the first column's
   *     length sets the number of rows
   */
  @Override
  public void write(Object buf) throws Exception {
    List<?> columns = (List<?>) buf;
    List<Object> flat = new ArrayList<>();
    for (Object column : columns) {
      flat.add(H5Datatype.flatten(column));
    }
    int rows = flat.isEmpty() ? 0 : Array.getLength(flat.get(0));
    long id = H5.H5Dopen(file().fid(), getFullName(), HDF5Constants.H5P_DEFAULT);
    long type = H5.H5Dget_type(id);
    try (Layout layout = new Layout(type)) {
      long[] dims = file().dims(getFullName());
      if (dims.length > 0 && dims[0] != rows) {
        dims[0] = rows;
        H5.H5Dset_extent(id, dims);
      }
      ByteBuffer out = ByteBuffer.allocate(rows * layout.size).order(ByteOrder.nativeOrder());
      for (int m = 0; m < Math.min(flat.size(), layout.names.length); m++) {
        layout.fill(m, out, flat.get(m), rows);
      }
      H5.H5Dwrite(id, layout.memory, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL,
          HDF5Constants.H5P_DEFAULT, out.array());
    } finally {
      H5.H5Tclose(type);
      H5.H5Dclose(id);
    }
    clearData();
  }

  @Override
  public String[] getMemberNames() {
    try {
      long id = H5.H5Dopen(file().fid(), getFullName(), HDF5Constants.H5P_DEFAULT);
      long type = H5.H5Dget_type(id);
      try {
        String[] names = new String[H5.H5Tget_nmembers(type)];
        for (int m = 0; m < names.length; m++) {
          names[m] = H5.H5Tget_member_name(type, m);
        }
        return names;
      } finally {
        H5.H5Tclose(type);
        H5.H5Dclose(id);
      }
    } catch (HDF5Exception e) {
      throw new IllegalStateException("Cannot read the members of " + getFullName(), e);
    }
  }

  @Override
  public long[] getDims() {
    try {
      return file().dims(getFullName());
    } catch (HDF5Exception e) {
      throw new IllegalStateException("Cannot read the size of " + getFullName(), e);
    }
  }

  /** @return the file that holds the dataset */
  private H5File file() {
    return (H5File) getFileFormat();
  }

  /**
   * The in-memory record of a stored compound type: its members packed one after another in the
   * machine's own types, strings kept at their stored length.
   */
  private static final class Layout implements AutoCloseable {

    final String[] names;
    final long memory;
    final int size;
    private final int[] classes;
    private final int[] sizes;
    private final int[] offsets;
    private final long[] memberTypes;

    /** Builds the in-memory record of a stored compound type. */
    Layout(long stored) throws HDF5Exception {
      int count = H5.H5Tget_nmembers(stored);
      names = new String[count];
      classes = new int[count];
      sizes = new int[count];
      offsets = new int[count];
      memberTypes = new long[count];
      int total = 0;
      for (int m = 0; m < count; m++) {
        names[m] = H5.H5Tget_member_name(stored, m);
        long member = H5.H5Tget_member_type(stored, m);
        try {
          classes[m] = H5.H5Tget_class(member);
          if (classes[m] == HDF5Constants.H5T_STRING && !H5.H5Tis_variable_str(member)) {
            memberTypes[m] = H5.H5Tcopy(member);
          } else if (classes[m] == HDF5Constants.H5T_INTEGER || classes[m] == HDF5Constants.H5T_FLOAT) {
            memberTypes[m] = H5.H5Tget_native_type(member);
          } else {
            throw new UnsupportedOperationException("Unsupported member " + names[m]);
          }
        } finally {
          H5.H5Tclose(member);
        }
        sizes[m] = (int) H5.H5Tget_size(memberTypes[m]);
        offsets[m] = total;
        total += sizes[m];
      }
      size = total;
      memory = H5.H5Tcreate(HDF5Constants.H5T_COMPOUND, total);
      for (int m = 0; m < count; m++) {
        H5.H5Tinsert(memory, names[m], offsets[m], memberTypes[m]);
      }
    }

    /** Copies one member of every record into a column array. */
    Object column(int m, ByteBuffer in, int count) throws HDF5Exception {
      if (classes[m] == HDF5Constants.H5T_STRING) {
        String[] strings = new String[count];
        boolean spacePadded = H5.H5Tget_strpad(memberTypes[m]) == HDF5Constants.H5T_STR_SPACEPAD;
        for (int r = 0; r < count; r++) {
          strings[r] = H5Datatype.decode(in.array(), r * size + offsets[m], sizes[m], spacePadded);
        }
        return strings;
      }
      Object column = H5Datatype.allocate(memberTypes[m], count);
      boolean unsigned = classes[m] == HDF5Constants.H5T_INTEGER
          && H5.H5Tget_sign(memberTypes[m]) == HDF5Constants.H5T_SGN_NONE;
      for (int r = 0; r < count; r++) {
        int at = r * size + offsets[m];
        if (classes[m] == HDF5Constants.H5T_FLOAT) {
          double value = sizes[m] == 8 ? in.getDouble(at) : in.getFloat(at);
          set(column, r, (long) value, value);
          continue;
        }
        long value = switch (sizes[m]) {
          case 1 -> unsigned ? Byte.toUnsignedLong(in.get(at)) : in.get(at);
          case 2 -> unsigned ? Short.toUnsignedLong(in.getShort(at)) : in.getShort(at);
          case 4 -> unsigned ? Integer.toUnsignedLong(in.getInt(at)) : in.getInt(at);
          default -> in.getLong(at);
        };
        set(column, r, value, value);
      }
      return column;
    }

    /** Copies a column array into one member of every record. */
    void fill(int m, ByteBuffer out, Object column, int rows) {
      for (int r = 0; r < rows; r++) {
        int at = r * size + offsets[m];
        Object value = Array.get(column, r);
        if (classes[m] == HDF5Constants.H5T_STRING) {
          H5Datatype.encode(value == null ? null : value.toString(), out.array(), at, sizes[m]);
        } else if (classes[m] == HDF5Constants.H5T_FLOAT) {
          double number = ((Number) value).doubleValue();
          if (sizes[m] == 8) {
            out.putDouble(at, number);
          } else {
            out.putFloat(at, (float) number);
          }
        } else {
          long number = ((Number) value).longValue();
          switch (sizes[m]) {
            case 1 -> out.put(at, (byte) number);
            case 2 -> out.putShort(at, (short) number);
            case 4 -> out.putInt(at, (int) number);
            default -> out.putLong(at, number);
          }
        }
      }
    }

    /** Stores a value in a column array of whichever number type it is. */
    private static void set(Object column, int r, long whole, double real) {
      switch (column) {
        case byte[] values -> values[r] = (byte) whole;
        case short[] values -> values[r] = (short) whole;
        case int[] values -> values[r] = (int) whole;
        case long[] values -> values[r] = whole;
        case float[] values -> values[r] = (float) real;
        case double[] values -> values[r] = real;
        default -> throw new IllegalArgumentException(column.getClass().getName());
      }
    }

    @Override
    public void close() throws HDF5Exception {
      for (long type : memberTypes) {
        if (type > 0) {
          H5.H5Tclose(type);
        }
      }
      H5.H5Tclose(memory);
    }
  }
}
